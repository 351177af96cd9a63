package com.obmerex.mandc.appAgent.handler;

import com.obmerex.mandc.appAgent.object.AppAgent;
import com.obmerex.mandc.appAgent.object.MonitorTask;
import com.obmerex.mandc.appAgent.object.ObjectDescriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 订阅监控任务: for the object that objectType/objectName name, stores the request's params and
 * adds a MonitorTask for the requesting server and user, with the conditions conLeft, conMid and
 * conRight. Returns the task id.
 */
public class MonitorTaskMCProcessor extends SystemMCProcessor
{
    public Vector mcAgentExecute(Hashtable hParams)
    	throws Exception
    {
    	String objectType = (String)hParams.get(AppAgent.OBJECT_TYPE_KEY);
    	String objectName = (String)hParams.get(AppAgent.OBJECT_NAME_KEY);
    	ObjectDescriptor obj = AppAgent.getObjectDescriptor(objectType,objectName);
    	if(obj==null)
    	{
    		throw new Exception("监控对象未注册："+objectType+"."+objectName);
    	}
    	setMCObject(hParams);
    	Hashtable sysParams = (Hashtable)hParams.get(AppAgent.SYS_PARAMS);
    	MonitorTask task = new MonitorTask((String)sysParams.get(AppAgent.SERVER_ID_KEY),
    			(String)sysParams.get(AppAgent.USER_ID_KEY), (String)hParams.get("conLeft"),
    			(String)hParams.get("conMid"), (String)hParams.get("conRight"));
    	task.setMCParams(hParams);
    	obj.addMonitorTask(task);
    	Vector v = new Vector();
    	v.addElement(task.getTaskId());
    	return v;
    }
}
