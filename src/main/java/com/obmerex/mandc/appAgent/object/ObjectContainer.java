package com.obmerex.mandc.appAgent.object;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 受被管资源管理对象的容器
 */
public class ObjectContainer {

	private Hashtable tTable = new Hashtable(10);
	/**
	 * 得到以某类型开头（"*"表示全部）的所有受被管资源对象的描述对象
	 * @param objectType	String	受被管对象资源的类型
	 * @return	Vector	所有受被管资源对象的描述对象的集合
	 */
  public Vector getObjectDesciptorList(String objectType) {
  	if( tTable==null || tTable.isEmpty() )return null;
  	Vector v = new Vector(5);
  	Enumeration e = tTable.keys();
  	String key;
  	while(e.hasMoreElements()){
  		key = (String)e.nextElement();
  		if( key.startsWith(objectType) || objectType.equals("*") ) v.addElement(tTable.get(key));
  	}
  	return v;
  }

	/**
	 * 得到所有受被管资源对象的描述对象
	 * @return	Vector	所有受被管资源对象的描述对象的集合
	 */
  public Vector getObjectDesciptorList(){
  	if( tTable==null || tTable.isEmpty() )return null;
  	Vector v = new Vector(5);
  	Enumeration e = tTable.keys();
  	String key;
  	while(e.hasMoreElements()){
  		key = (String)e.nextElement();
  		v.addElement(tTable.get(key));
  	}
  	return v;
  }

   /**
	 * 得到某个受被管资源对象的描述对象
	 * @param objectType	String	受被管对象资源的类型
	 * @param objectName	String	受被管对象资源的名称
	 * @return	ObjectDescriptor	受被管资源对象的描述对象
	 */
  public ObjectDescriptor getObjectDescriptor(String objectType,String objectName){
  	ObjectDescriptor obj = (ObjectDescriptor)tTable.get(objectType+"."+objectName);
  	if( obj==null ) obj = (ObjectDescriptor)tTable.get(objectType+".");
  	return obj;
  }
  /**
	 * 设置某个受被管资源对象的描述对象
	 * @param objectType	String	受被管对象资源的类型
	 * @param objectName	String	受被管对象资源的名称
	 * @param objDesc	String	受被管对象资源描述
	 * @return	void
	 */
  public void setObject(String objectType,String objectName,String objDesc){
  	ObjectDescriptor obj = new ObjectDescriptor(objectName, objDesc);
  	tTable.put(objectType+"."+objectName, obj);
  }

	/**
	 * 删除某个受被管资源对象的描述对象
	 * @param objectType	String	受被管对象资源的类型
	 * @param objectName	String	受被管对象资源的名称
	 * @return	void
	 */
  public void deleteObject(String objectType,String objectName){
  	ObjectDescriptor obj = getObjectDescriptor(objectType,objectName);
  	if (obj==null) return;
  	tTable.remove(objectType+"."+objectName);
  }

  /**
	 * 删除某个受监控的业务应用的监控对象的订阅关系
	 * @param objectId	String	业务应用监控管理对象的ID
	 * @return	void
	 */
  public void remove(String objectId){
  	if( tTable==null )return;
  	Enumeration e = tTable.elements();
  	while (e.hasMoreElements()){
  		try{
    		ObjectDescriptor obj = (ObjectDescriptor)e.nextElement();
				obj.getHInUsers().remove(objectId);
  		}catch(Exception ee){}
  	}
  }
  
  /**
	 * 删除所有受被管资源对象的描述对象
	 * @return	void
	 */
  public void remove(){
  	try{
  	tTable.clear();
  	}catch(Exception ee){}
  }
}
