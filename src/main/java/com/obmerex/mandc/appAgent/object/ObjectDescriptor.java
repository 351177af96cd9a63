package com.obmerex.mandc.appAgent.object;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 受被管资源对象的描述对象
 */
 public class ObjectDescriptor{
   
  private String objectName=null;	//	对象名称    
  private String objDesc=null;	//	对象描述
  private Hashtable mcTable = new Hashtable(1);	//	动态监控参数table,Hashtable
  private Vector vInUsers = new Vector(1);	//	订阅者,String
  private Hashtable taskList = new Hashtable();	//	 订阅监控任务列表，MonitorTask
    
  public ObjectDescriptor(String objectName,String objDesc ){
    if (objectName==null || objectName.length()<0) objectName="";
  	this.objectName = objectName;
  	this.objDesc = objDesc;
  }
  /**
   * 得到受被管资源的订阅数量
   * @return	int	受被管资源的订阅数量
   */
  public int getInUsersCount(){
  	return vInUsers.size();
  }
  /**
   * 得到受被管资源的名称
   * @return	String	受被管资源的名称
   */
  public String getObjectName(){
  	return objectName;
  }
  /**
   * 设置受被管资源的名称
   * @param string	String	设置受被管资源的名称
   * @return	void
   */
  public void setObjectName(String string) {
  	objectName = string;
  }

  public void deleteInUser(String objectId) {
  	vInUsers.remove(objectId);
  }
  /**
   * 得到受被管资源描述信息
   * @return	String	受被管资源的描述信息
   */
  public String getObjDesc() {
  	return objDesc;
  }
  /**
   * 查询某个订阅者申请的监控参数
   * @param objectId	String	订阅者,为业务应用监控管理对象的ID
   * @return	Hashtable	订阅者申请的监控参数信息
   */
  public Hashtable getReqParams(String objectId) {
  	return (Hashtable)mcTable.get(objectId);
  }
  /**
   * 设置某个订阅者申请的监控参数属性
   * @param objectId	String	订阅者,为业务应用监控管理对象的ID
   * @param hashtable	Hashtable	订阅者申请的监控参数信息
   * @return	void
   */
  public void setReqParams(String objectId, Hashtable hashtable) {
  	mcTable.put(objectId, hashtable);
  }
  /**
   * 删除订阅者申请的监控参数属性
   * @param objectId	String	订阅者,为业务应用监控管理对象的ID
   * @return	void
   */
  public void removeReqParams(String objectId) {
  	mcTable.remove(objectId);
  }
  /**
   * 查询全部订阅者列表
   * @return	Vector	全部订阅者列表,String
   */
  public Vector getHInUsers() {
  	return vInUsers;
  }
  /**
   * 查询全部订阅者申请的监控参数
   * @return	Hashtable	订阅者申请的监控参数
   */
  public Hashtable getMcTable() {
  	return mcTable;
  }

  
  /**
   * 设置监控任务
   * @return	void
   */
  public void addMonitorTask(MonitorTask task){
  	taskList.put(task.getTaskId() , task);
  }
  /**
   * 查询全部监控任务列表
   * @return	Hashtable	全部监控任务信息,MonitorTask
   */
	public Hashtable getTaskList(){
		return taskList;
	}
   
 }
