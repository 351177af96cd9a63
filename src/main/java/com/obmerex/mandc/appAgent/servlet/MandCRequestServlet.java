package com.obmerex.mandc.appAgent.servlet;

import com.obmerex.mandc.appAgent.handler.SystemMCProcessor;
import com.obmerex.mandc.appAgent.object.AppAgent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统监控请求服务Servlet类
 */
public class MandCRequestServlet extends HttpServlet {
	
	
	/**
	 * 处理系统监控请求
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String err="";
		String errType="0";
		Vector ve = new Vector();
		try{
			try{
				// 从监控请求中解析出应用参数和应用系统参数的信息
				Hashtable hParams = parseRequestData(request);
				Hashtable sysParams = parseSystemData(request);
				// 将应用系统参数的信息加入到应用参数中
				hParams.put("SysParams",sysParams);
				// 准备通过命令组件请求处理客户端请求
				String reqType = (String)sysParams.get("tranType");
				String mgId = (String)sysParams.get("mgId");
				String mlId = (String)sysParams.get("mlId");
				String key = mgId+"_"+mlId;
				if( reqType==null || reqType.trim().length()==0 ){
					errType="5";
					err = "err:请求参数异常。";
				}else if( key==null || key.trim().length()==0 ){
					errType="5";
					err = "err:请求参数异常,必须的监控功能模块参数。";
				}else{
					SystemMCProcessor processor=(SystemMCProcessor)Class.forName(AppAgent.getAgentClass(key)).newInstance();
					ve = processor.mcAgentExecute( hParams );
				}
			}catch(Exception ee){
				ee.printStackTrace();
				errType="5";
				err = "err:监控处理异常："+ee.getMessage();
			}
			// 发送处理信息
			ve.insertElementAt(err ,0);
			ve.insertElementAt(errType ,0);
			ve.insertElementAt("2" ,0);
			// 判断返回数据类型
			String io = request.getParameter( "ioType" );
			outPutMCData( ve , io , response );
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
		
	}

	/**
	 * 从请求中解析出所有的参数
	 * @param request	HttpServletRequest	请求
	 * @return	Hashtable	所有的参数
	 */
	public Hashtable parseRequestData( HttpServletRequest request ){
		Hashtable hParams = new Hashtable(5);// 请求参数表
		String param, empty="";
		// 从请求中获得所有参数
		String params = request.getParameter( "AppParams" );
		if( params!=null && params.length()>0 ){
			StringTokenizer st = new StringTokenizer(params,"|");
			while(st.hasMoreElements()){
				param = (String)st.nextElement();
				putParam(hParams, param , request.getParameter(param) );
			}
		}
		// 返回应用程序参数
		return hParams;
	}
	/**
	 * 从请求中解析出所有的参数名
	 * @param req	HttpServletRequest	请求
	 * @return	Vector	所有的参数名
	 */
	public Vector getParams( HttpServletRequest req ){
		String params = req.getParameter( "AppParams" );
		Vector ve = new Vector();// 请求参数名表
		String param;
		if( params!=null && params.length()>0 ){
			StringTokenizer st = new StringTokenizer(params,"|");
			while(st.hasMoreElements()){
				param = (String)st.nextElement();
				ve.addElement(param);
			}
		}
		
		return ve;
	}
	/**
	 * 将监控数据向客户端输出
	 * @param result	Vector	监控数据
	 * @param ioType	String	输出数据的类型bin、asc
	 * @param response	HttpServletResponse	返回输出流
	 */
	private void outPutMCData(Vector result, String ioType, HttpServletResponse response){
		//需要返回的数据类型
		if (ioType == null || !ioType.equalsIgnoreCase("asc")) ioType = "bin";
		if (ioType.equals("bin")) {
			this.outputMCDataByObject(result, response);
		}else {
			this.outputMCDataByASCII(result, response);
		}
	}

	
	/**
	 * 通过二进制方式返回监控数据
	 * @param result	Vector	监控数据
	 * @param response	HttpServletResponse	返回输出流
	 */
	private void outputMCDataByObject(Vector result, HttpServletResponse response){
		OutputStream sout = null;
		try{
			//直接输出对象
			sout = response.getOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(sout);
			for (int i=0;i<result.size();i++){
				out.writeObject(result.elementAt(i));
			}
			out.close();
			sout.close();
		}catch(Exception e){
			if (sout != null)
				try{sout.close();}catch(Exception ee){}
		}
	}
	

	/**
	 * 通过ASCII方式返回监控数据
	 * @param result	Vector	监控数据
	 * @param response	HttpServletResponse	返回输出流
	 */
	private void outputMCDataByASCII(Vector result, HttpServletResponse response){
		OutputStream sout = null;
		try{
			response.setContentType("text/html; charset=GB2312");
			sout = response.getOutputStream();
			DataOutputStream out = new DataOutputStream( sout );
			String tmpStr="";
			for (int i=0;i<result.size();i++){
        tmpStr = tmpStr + result.elementAt(i).toString();
			}
			out.write(tmpStr.getBytes("GB2312"));
			out.close();
			sout.close();
		}catch(Exception e){
			if (sout != null)
				try{sout.close();}catch(Exception ee){}
		}
	}
	
	
	/**
	 * 从请求中解析出命令请求参数信息
	 * @param request	HttpServletRequest	请求
	 * @return	Hashtable	请求参数信息
	 */
	public Hashtable parseSystemData( HttpServletRequest request ){
		Hashtable sysParams = new Hashtable(10); // 命令请求参数信息
		putParam(sysParams, "tranType" , request.getParameter( "tranType" ) );// 交易类型
		putParam(sysParams, "mgId" , request.getParameter( "mgId" ) );// 功能模块编号
		putParam(sysParams, "mlId" , request.getParameter( "mlId" ) );// 功能模块编号
		putParam(sysParams, "userId" , request.getParameter( "userId" ) );// 用户名参数
		putParam(sysParams, "appId" , request.getParameter( "appId" ) );// 系统编号参数
		putParam(sysParams, "serverId" , request.getParameter( "serverId" ) );// 服务器编号参数
		
		return sysParams;
	}

	/**
	 * Hashtable takes no null value: a parameter that the request lacks is left out, so that a
	 * missing tranType reaches the parameter check in service and a missing application
	 * parameter reads as null.
	 */
	private static void putParam(Hashtable params, String key, String value){
		if( value!=null ) params.put(key, value);
	}

}
