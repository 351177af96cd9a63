/*
 * Central agent state and operations, held in static fields so every AppAgent instance shares
 * them: registered object descriptors, each with a Hashtable of MonitorTask keyed by task id, a
 * cache of requested data and a server list. appendMCData collects condition values for an
 * object's tasks and appends timestamped data to each task that accepts them. mcEnd later drains
 * each task whose time window is open into a copy and hands it to an MCDataProcThread. That thread
 * calls sendMCDatas, which POSTs the batch as a Java-serialized stream to the server address in
 * the task's parameters.
 */
package com.obmerex.mandc.appAgent.object;

import com.obmerex.cte.base.Context;
import com.obmerex.mandc.appAgent.handler.MCDataProcThread;
import com.obmerex.mandc4ctp.plugin.MCInterface;
import com.obmerex.mci.base.ChannelsManager;

import java.io.DataInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 性能监控的AGENT</p>
 * <p>Description: 采用HTTP POST方式向SERVER发送数据,并提供相关方法接口</p>
 */
public class AppAgent implements MCInterface
{
    /**
     * Keys and values of the parameter Hashtables: SRV_ADDR_KEY, for instance, holds the URL that
     * sendMCDatas posts to, and IO_TYPE_KEY selects the output form in SystemMCProcessor.run.
     */
    public final static String SRV_ADDR_KEY = "mcServer";
    
    public final static String APP_KEY = "appId";
    
    public final static String USER_ID_KEY = "userId";
    
    public final static String MG_ID_KEY = "mgId";

    public final static String ML_ID_KEY = "mlId";
    
    public final static String OBJECT_NAME_KEY = "objectName";
    
    public final static String OBJECT_TYPE_KEY = "objectType";
    
    public final static String MC_TYPE_KEY = "MCType";
    
    public final static String MC_START_TIME_KEY = "bMCTime";
    
    public final static String MC_END_TIME_KEY = "eMCTime";
    
    public final static String MC_PROCESS_KEY = "sysProc";
    
   
    public final static String KEY_VALUE_KEY = "keyValue";
    
    public final static String KEY_NAME_KEY = "keyName";
    
    public final static String IO_TYPE_KEY = "ioType";
    
    public final static String IO_ASCII_STREAM_VALUE = "asc";
    
    public final static String IO_OBJECT_STREAM_VALUE = "bin";
    
    public final static String SERVER_ID_KEY = "serverId";
    
    public final static String MC_LIMITED_KEY = "MCLimited";
    

    // 监控对象表
    private static ObjectContainer objectContainer = new ObjectContainer();

    //服务器连接管理器
    private static ChannelsManager channelsManager = new ChannelsManager();
    
    // 服务器请求的监控内容
    private static Hashtable hMCData = new Hashtable(10);
    
    /**
     * Names the nested Hashtable in a task's parameters from which sendMCDatas reads the mgId,
     * mlId, serverId, appId and userId fields.
     */
    public static final String SYS_PARAMS = "SysParams";
    
    public static final String FUNC_ID = "functionId";
    
    public static final String REQ_TYPE = "tranType";
    
    public static final String PARAMS = "AppParams";
    
    public static final String DO_FLAG = "doFlag";
    
    public static final String ERR_TYPE = "errType";
    
    public static final String HSTIME = "MCObjectHSTime";
    
    public static final String SUCCESS = "0";
    
    //监控请求
    public static final String GET_REQ = "0";
    
    // 设置类请求
    public static final String SET_REQ = "1";
    
    // 监控响应
    public static final String GET_REP = "2";
    
    public static final String TRAP = "3";
    
    private static final String BUNDLE_NAME = "com.obmerex.mandc.appAgent.object.tranTable";
    
    /**
     * Loaded when the class initializes; a missing bundle makes ResourceBundle throw
     * MissingResourceException and the class fails to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private static Vector sakerServerList = new Vector(10);
  
     public static ObjectDescriptor getObjectDescriptor(String objectType,String objectName)
     {
         return objectContainer.getObjectDescriptor(objectType,objectName);
     }

    /**
     * Sends one batch for one task. The descriptor and task are looked up before the empty check,
     * so both must exist even for an empty batch. A lookup failure is thrown to the caller, which
     * in MCDataProcThread means it is dropped.
     */
    public static void sendMCDatas(String objectType,String objectName,String taskId, String reqType, Vector datas) throws Exception
    {
        if (reqType == null)
        {
            reqType = GET_REP;
        }
        ObjectDescriptor obj =	getObjectDescriptor(objectType,objectName);
        Hashtable tasklist = obj.getTaskList();
        MonitorTask task = (MonitorTask)tasklist.get(taskId);
        ObjectOutputStream out = null;
        DataInputStream in = null;

        Hashtable hParams = task.getMCParams();
        // Identity fields come from the nested SysParams table; object type, name and MC type come
        // from the task parameters themselves.
        Hashtable sysParams = (Hashtable) hParams.get(SYS_PARAMS);
        // 发送数据
        if (datas == null)
        {
            // Null or empty batches open no connection.
            return;
        }
        if (datas.isEmpty())
        {
            return;
        }
        try	//以POST方式向服务器发送监控结果数据
		{
			// A missing SRV_ADDR_KEY entry makes the URL constructor throw, and the batch is lost
			// after the stack trace is printed.
			URL myURL = new URL((String) hParams.get(SRV_ADDR_KEY));
			HttpURLConnection urlConnection = (HttpURLConnection) myURL.openConnection();

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("User-Agent", "MSIE");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "application/octet-stream");

			// Fields follow in a fixed order the server must read back the same way: request type,
			// SUCCESS, an empty flag, the five SysParams fields, object type, name, MC type, a
			// yyyyMMddHHmmss timestamp, the item count as a string, then each item preceded by its
			// 1-based position.
			out = new ObjectOutputStream(urlConnection.getOutputStream());
			//REQ_TYPE
			out.writeObject(reqType);

			//FUNC__ID
			out.writeObject(SUCCESS);
			//将检查到的响应的性能参数发送至服务器,注意使用的应该是clone，对opcItem进行其它操作可能影响到向服务器发送数据。
			//DO_FLAG
			out.writeObject("");
			//MG_ID_KEY
			out.writeObject(sysParams.get(MG_ID_KEY));
			//ML_ID_KEY
			out.writeObject(sysParams.get(ML_ID_KEY));
			//SERVER_ID_KEY
			out.writeObject(sysParams.get(SERVER_ID_KEY));
			//APP_KEY
			out.writeObject(sysParams.get(APP_KEY));
			//USER_ID_KEY
            out.writeObject(sysParams.get(USER_ID_KEY));
			//OBJECT_TYPE_KEY
            out.writeObject(hParams.get(OBJECT_TYPE_KEY));
			//OBJECT_NAME_KEY
            out.writeObject(hParams.get(OBJECT_NAME_KEY));
			//MC_TYPE_KEY
            out.writeObject(hParams.get(MC_TYPE_KEY));
			//TIME
            out.writeObject(getSystemTime("yyyyMMddHHmmss"));
			// Count and items come from one copy, so the count always matches the items that
			// follow; e.g. items a and b give "2", "1", a, "2", b.
			Vector cv = (Vector)datas.clone();	
			int len = cv.size();
			//DATA SIZE
			out.writeObject(String.valueOf(len));
			int cnt = 1;
			for (int i = 0; i < len; i++)
			{
                //DATA CNT
				out.writeObject(String.valueOf(cnt++));
                //DATA
				out.writeObject( cv.elementAt(i));
			}
			out.flush();
			out.close();

			// getInputStream sends the request and waits for the reply. The body is closed unread,
			// so only an error status or I/O failure shows, through the catch.
			urlConnection.connect();
			in = new DataInputStream(urlConnection.getInputStream());

			in.close();
		}
    	catch(Exception ee)
        {
        	// Either stream may still be null here; the exception from closing it is ignored.
        	try
            {
        		out.close();	
        	}
        	catch(Exception e){}
        	
        	try
            {
        		in.close();	
        	}
        	catch(Exception e){}
        	
        	
            ee.printStackTrace();
        }
    }
    
    /**
     * Use the regist method instead.
     */
    public void registObjectDescriptor(String objectType,String objectName,String objectDesc)
	{
    	regist(objectType,objectName,objectDesc);
	}
    
    public static void regist(String objectType,String objectName,String objectDesc)
    {
        objectContainer.setObject(objectType,objectName,objectDesc); 
    }
    
    public static Vector getObjectList(String objectType)
    {
        return objectContainer.getObjectDesciptorList(objectType);
    }
    
    public static Vector getObjectList()
    {
        return objectContainer.getObjectDesciptorList();
    }
    
    /**
     * Escapes text for HTML display. A '>' also adds a line break, so "<a>" becomes "&lta&gt<br>".
     * '&' is left as is.
     */
    public static String convertXMLString(String xmlStr){
        StringBuffer str = new StringBuffer();
      
        int length = xmlStr.length();

        for(int i = 0;i < length;i++){
           char ch = xmlStr.charAt(i);       
         
           if(ch == '<') {
            str.append("&lt");    
           }   
           else if(ch == '>'){
            str.append("&gt<br>");        
           }
           else if(ch == '\"'){
            str.append("&quot");         
           }             
         
           else{        
            str.append(ch);
           }
        }
      
        return str.toString();  
      }

	public void remove(String objectId)
	{
        rv(objectId);
	}
	
    /**
     * Removes the descriptor entry and every cached key type.name.objectId, whose last part is
     * objectId.
     */
    public static void rv(String objectId)
    {
    	if(objectContainer!=null)
    	{
    		objectContainer.remove(objectId);
    	}
    	if(hMCData!=null)
		{
	        // Matching uses the type.name.objectId key form built in resetStatus, so an id of 7
	        // matches a key ending in .7 but not one ending in .17.
	        Enumeration e = hMCData.keys();
	        while(e.hasMoreElements())
	        {
	        	try
				{
					String key = (String)e.nextElement();
		        	if(key.endsWith("."+objectId))
		        	{
		        		hMCData.remove(key);
		        	}
				}
				catch(Exception ee)
				{
					
				}
	        }
		}
    }
    
	/**
	 * Drops every registered object and every cached entry for all instances at once, since both
	 * containers are static.
	 */
	public void remove()
	{
		if(objectContainer!=null)
		{
			objectContainer.remove();
		}
		try
		{
			hMCData.clear();
		}
		catch(Exception ee)
		{
			
		}
	}

	public Hashtable getMCParams(String objectType,String objectName)
	{
		Hashtable ht = null;
		ObjectDescriptor object = getObjectDescriptor(objectType,objectName);
		if(object!=null)
		{
			ht = object.getMcTable();
		}
		return ht;
	}

	/**
	 * Ends or resets one request identified by objectId. For a registered object it always removes
	 * the cached entry; the request parameters are also removed when the end time is reached or
	 * the MC type is 0.
	 */
	public static void resetStatus(String objectType,String objectName,String objectId)
	{
		String key = objectType+"."+objectName + "."+ objectId;
		ObjectDescriptor obj =getObjectDescriptor(objectType, objectName);
		if(obj==null)
		{
			return;
		}
		Hashtable hParams = obj.getReqParams(objectId);
		String curTime = getSystemTime("yyyyMMddHHmmss");
		String mcEnd = (String)hParams.get(AppAgent.MC_END_TIME_KEY);
		if(mcEnd!=null)
		{
			try
			{
				// Both times are yyyyMMddHHmmss digit strings, so numeric order matches time
				// order. An end equal to the current time already counts as expired because the
				// test is <=. An unparsable end time is ignored.
				long eEnd = Long.parseLong(mcEnd);
				long times = Long.parseLong(curTime);
				if(eEnd <=times)
				{
					obj.removeReqParams(objectId);
					hMCData.remove(key);
					rv(objectId);
					return;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		// Missing or non-numeric MC types count as 0 and remove the request like an expiry; any
		// other value, e.g. "30" or "-1", keeps the request parameters.
		String intel = (String)obj.getReqParams(objectId).get(AppAgent.MC_TYPE_KEY);
		long lIntel = 0;
		try
		{
			lIntel = (Long.valueOf(intel)).longValue();
		}
		catch(Exception e)
		{
			lIntel = 0;
		}
		if(lIntel==0)
		{
			obj.removeReqParams(objectId);
			hMCData.remove(key);
			rv(objectId);
		}
		else if(lIntel >0)
		{
			hMCData.remove(key);
		}
		else
		{
			hMCData.remove(key);
		}
	}
	
	public static String getSystemTime(String fmt)
	{

		// A new formatter per call, because SimpleDateFormat is not thread-safe and this method
		// also runs on the send threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
	}
	
	public static String getAgentClass(String id)
	{
		return RESOURCE_BUNDLE.getString(id);
	}
    /**
     * Sends the buffered data of every task of one object whose time window is open. Tasks outside
     * their window are skipped and removed once marked invalid. The descriptor is used without a
     * null check, so the object must be registered.
     */
    public void mcEnd(String objectType,String objectName)
    {
        ObjectDescriptor obj =	getObjectDescriptor(objectType,objectName);
        Hashtable tasklist = obj.getTaskList();
        Enumeration enu = tasklist.keys();
        while(enu.hasMoreElements())
        {
        	MonitorTask task = (MonitorTask)tasklist.get(enu.nextElement());
        	try
        	{
	        	// isFitSendTask updates the task's validity flag, so it must run before
	        	// isValidate.
	        	if(!task.isFitSendTask(getSystemTime("yyyyMMddHHmmss")))
	        	{
	        		if(!task.isValidate())
	        		{
	        			tasklist.remove(task.getTaskId());
	        		}
	        		continue;
	        	}
	        	Vector datas = task.getMCData();
	        	if((datas==null)||datas.isEmpty())	continue;
	        	
	            // The copy goes to the sender and the task's data is cleared with no append in
	            // between, so nothing appended meanwhile is lost.
	            Vector senddata;
	            synchronized(datas)
	            {
	            	senddata = (Vector)datas.clone();
	            	datas.clear();
	            }
	        	
	        	// Each batch gets its own thread, so mcEnd does not wait on the HTTP post.
	        	MCDataProcThread mct = new MCDataProcThread(objectType,objectName,task.getTaskId(),AppAgent.GET_REP,senddata);
	            Thread sendThread = new Thread(mct);
	            sendThread.setName("Send MC DATA Thread...");
	            mct.curThread = sendThread;
	            sendThread.start();
        	}
        	
        	catch(Exception e)
        	{

        	}
        }
    }
    
    /**
     * Gathers from a Context the value of every condition key of every task into one shared table,
     * then appends mcdata to each task that table satisfies. Keys whose lookup fails are left out,
     * so conditions on them do not reject.
     */
    public void appendMCData(String objectType,String objectName,Object checkData,Object mcdata)
    {
    	Hashtable checkHT = new Hashtable();
    	Hashtable taskHT = getMCTask(objectType,objectName);
    	Enumeration enu = taskHT.keys();
    	if(checkData instanceof Context)
    	{
        	while(enu.hasMoreElements())
        	{
        		MonitorTask task = (MonitorTask)taskHT.get(enu.nextElement());
        		Vector taskKeys = task.getConditionKeys();
        		for(int i = 0;i<taskKeys.size();i++)
        		{
        			try
					{
        				checkHT.put((String)taskKeys.get(i),((Context)checkData).getValueAt((String)taskKeys.get(i)));
					}
					catch(Exception e)
					{
						
					}
        		}
        	}
        	appendMCData(objectType,objectName,checkHT,mcdata);
    	}
    	else if(checkData instanceof HttpServletRequest)
    	{
    		
    	}
    }
    
	/**
	 * Each matching task gets mcdata's string form plus a timestamp taken at that moment. A
	 * failure in one task is ignored, so the remaining tasks still receive the data.
	 */
	private void appendMCData(String objectType,String objectName,Hashtable checkData,Object mcdata)
    {
    	Hashtable tasklist = getMCTask(objectType,objectName);
    	Enumeration enu = tasklist.keys();
    	while(enu.hasMoreElements())
    	{
    		MonitorTask task = (MonitorTask)tasklist.get(enu.nextElement());
    		try
			{
		    	if(task.isFitTask(checkData))
		    	{
		    		task.appendMCData(mcdata+" [当前系统时间:"+getSystemTime("yyyy/MM/dd/HH:mm:ss:S")+"]");
		    	}
			}
			catch(Exception e)
			{
				
			}
    	}
    }
    
    /**
     * If no descriptor is found, the call on it throws NullPointerException.
     */
    public Hashtable getMCTask(String objectType,String objectName)
    {
    	ObjectDescriptor obj =	getObjectDescriptor(objectType,objectName);
        return obj.getTaskList();
    }
    
    /**
     * Adds a non-empty hsTime to the check table under HSTIME, so a task condition keyed
     * MCObjectHSTime can filter on it. For a request, the appended messages come from its MCVMSG
     * attribute instead of mcdata.
     */
    public void appendMCData(String objectType,String objectName,Object checkData,Object mcdata,String hsTime)
    {
    	Hashtable checkHT = new Hashtable();
    	Hashtable taskHT = getMCTask(objectType,objectName);
    	Enumeration enu = taskHT.keys();
    	if(checkData instanceof Context)
    	{
        	while(enu.hasMoreElements())
        	{
        		MonitorTask task = (MonitorTask)taskHT.get(enu.nextElement());
        		Vector taskKeys = task.getConditionKeys();
        		for(int i = 0;i<taskKeys.size();i++)
        		{
        			try
					{
        				checkHT.put((String)taskKeys.get(i),((Context)checkData).getValueAt((String)taskKeys.get(i)));
					}
					catch(Exception e)
					{
						
					}
        		}
        	}
        	if (hsTime != null)
			{
				if (hsTime.length() > 0)
				{
					try
					{
						checkHT.put(AppAgent.HSTIME, hsTime);
					}
					catch (Exception e)
					{
						
					}
				}
			}
    	
        	appendMCData(objectType,objectName,checkHT,mcdata);
    	}
    	else if(checkData instanceof HttpServletRequest)
    	{
            if (hsTime != null)
            {
                if (hsTime.length() > 0)
                {
                    try
                    {
                        checkHT.put(AppAgent.HSTIME, hsTime);
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
            }
    		// The attribute is removed before appending, so a later call on the same request does
    		// not append the messages again. The check table here holds at most HSTIME.
    		Vector v = (Vector)((HttpServletRequest)checkData).getAttribute("MCVMSG");
    		if(v==null)
    		{
    			return;
    		}
    		
    		((HttpServletRequest)checkData).removeAttribute("MCVMSG");
    		for(int i =0;i<v.size();i++)
    		{
    			appendMCData(objectType,objectName,checkHT,v.get(i));
    		}
    	}
    }
    
    public void addSakerServer(Object server)
    {
    	if(!sakerServerList.contains(server))
    	{
    		sakerServerList.addElement(server);
    	}
    }
    
    public void removeSakerServer(Object server)
    {
    	if(sakerServerList.contains(server))
    	{
    		sakerServerList.remove(server);
    	}
    }
}
