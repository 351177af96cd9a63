/*
 * Subclasses produce a Vector of results in mcAgentExecute, and run writes it to the HTTP response
 * in one of two forms chosen by the ioType parameter. The default form is Java serialization of
 * each element; the other joins the elements' toString text and encodes it as GB2312. setMCObject
 * separately stores a request's parameters on the registered descriptor under its keyValue. Output
 * errors are not reported: the stream is closed and the method returns.
 */
package com.obmerex.mandc.appAgent.handler;

import com.obmerex.mandc.appAgent.object.AppAgent;
import com.obmerex.mandc.appAgent.object.ObjectDescriptor;

import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: AGENT 抽象类</p>
 * <p>Description: AGENT的抽象类，负责定制输出的逻辑.应该由子类实现，返回一个向量
 * 然后利用该类的功能输出</p>
 */
public abstract class SystemMCProcessor 
{
    /**
     * 返回AGENT的信息
     * @param hParams Hashtable
     * @throws Exception
     * @return Vector
     */
    public abstract Vector mcAgentExecute(Hashtable hParams)
    	throws Exception;
    
    /**
     * 运行
     * @param hParams Hashtable
     * @param rep HttpServletResponse
     * @throws Exception
     */
    public void run(Hashtable hParams,HttpServletResponse rep)
    	throws Exception
    {
    	Vector v = mcAgentExecute(hParams);
    	// A null result writes nothing and leaves the response untouched.
    	if(v==null)
    	{
    		return;
    	}
    	String io =(String)hParams.get(AppAgent.IO_TYPE_KEY);
    	// Only "asc" in any letter case selects text; a missing or other value, e.g. "xml", falls
    	// back to "bin".
    	if(io==null||!io.equalsIgnoreCase(AppAgent.IO_ASCII_STREAM_VALUE))
    	{
    		io = AppAgent.IO_OBJECT_STREAM_VALUE;
    	}
    	if(io.equals(AppAgent.IO_OBJECT_STREAM_VALUE))
    	{
    		outputMCDataByObject(v,rep);
    	}
    	else
    	{
    		outputMCDataByASCII(v,rep);
    	}
    }
    
    public void setMCObject(Hashtable hParams)
    {
    	String objectType =(String)hParams.get(AppAgent.OBJECT_TYPE_KEY);
    	String objectName =(String)hParams.get(AppAgent.OBJECT_NAME_KEY);
    	// Each missing piece (type, name, registered descriptor or keyValue) makes the call return
    	// silently without storing anything.
    	if(objectType==null||objectName==null)
    	{
    		return;
    	}
    	ObjectDescriptor obj = AppAgent.getObjectDescriptor(objectType,objectName);
    	if(obj==null)
    	{
    		return;
    	}
    	String keyValue = (String)hParams.get(AppAgent.KEY_VALUE_KEY);
    	if(keyValue==null)
    	{
    		return;
    	}
    	obj.setReqParams(keyValue,hParams);
    }
    
    /**
     * 以对象的方式返回监控信息
     * @param v Vector
     * @param rep HttpServletResponse
     */
    private void outputMCDataByObject(Vector v,HttpServletResponse rep)
    {
    	OutputStream sout = null;
    	try
		{
    		sout = rep.getOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(sout);
			// Each element is serialized on its own, in order, with no count before them, so the
			// end of the stream marks the last element. A non-serializable element throws and
			// leaves partial output.
			for(int i = 0;i<v.size();i++)
			{
				out.writeObject(v.elementAt(i));
			}
			out.close();
			sout.close();
		}
		catch(Exception e)
		{
			// On failure only the raw stream is closed; anything already written stays sent.
			try
			{
				if(sout!=null)
				{
					sout.close();
				}
			}
			catch(Exception ex)
			{
				
			}
		}
    }
    
    /**
     * 以ASCII文本的方式返回监控信息
     * @param v Vector
     * @param rep HttpServletResponse
     */
    private void outputMCDataByASCII(Vector v,HttpServletResponse rep)
    {
    	OutputStream sout = null;
    	try
		{
    		// Set before any bytes are written, since headers are fixed once the response commits.
    		rep.setContentType("text/html; charset=GB2312");
    		sout = rep.getOutputStream();
			DataOutputStream out = new DataOutputStream(sout);
			String tmpStr = "";
			for(int i = 0;i<v.size();i++)
			{
				// Elements are joined with no separator, e.g. "a" and "b" give "ab".
				tmpStr +=v.elementAt(i).toString();
			}
			out.write(tmpStr.getBytes("GB2312"));
			out.close();
			sout.close();
		}
		catch(Exception e)
		{
			try
			{
				if(sout!=null)
				{
					sout.close();
				}
			}
			catch(Exception ex)
			{
				
			}
		}
    }

}
