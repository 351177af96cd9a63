/*
 * Holds one monitoring task: filter conditions parsed at construction, a buffer of collected data
 * and the task's parameters. AppAgent appends data only when isFitTask accepts a table of values.
 * It sends the buffer only when isFitSendTask finds the current time inside the task's window, and
 * that check also decides whether the task stays valid.
 */
package com.obmerex.mandc.appAgent.object;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class MonitorTask
{
	
	private static final String START_TIME="sTime";
	
	private static final String END_TIME = "eTime";
	
	private String userId = null;
	
	private String server = null;
	
	private boolean validate = true;
	
	private Vector conditionList = new Vector(10);
	
	private Vector MCData = new Vector(10);
	
	private Hashtable MCParams = new Hashtable(10);
	
	public MonitorTask(String sakerServer,String sakerUser,String conLeft,String conMid, String conRight)
	{
		userId = sakerUser;
		server = sakerServer;
		if(conLeft==null||conLeft.length()<=0)
		{
			return;
		}
		// The three strings are split on | in parallel, so the nth pieces form one condition; e.g.
		// "amt|code", ">|=", "100|A1" give amt > 100 and code = A1. sTime and eTime pieces form
		// one MCTimeCondition, added only when sTime is present.
		StringTokenizer leftTokens = new StringTokenizer(conLeft,"|");
		StringTokenizer midTokens = new StringTokenizer(conMid,"|");
		StringTokenizer rightTokens = new StringTokenizer(conRight,"|");
		String left = null;
		String right = null;
		String mid = null;
		String stime = null;
		String etime = null;
		while(leftTokens.hasMoreElements())
		{
			left = (String)leftTokens.nextElement();
			// Fewer mid or right pieces than left pieces make nextElement throw out of the
			// constructor.
			mid = (String)midTokens.nextElement();
			right = (String)rightTokens.nextElement();
			if(left.equals(START_TIME))
			{
				stime = right;
				continue;
			}
			if(left.equals(END_TIME))
			{
				etime = right;
				continue;
			}
			conditionList.addElement(new MCCommonCondition(left, mid, right));
		}
		if(stime !=null)
		{
			conditionList.addElement(new MCTimeCondition(stime, etime));
		}
	}
	
	public boolean isFitTask(Hashtable ht)
		throws Exception
	{
		MCCondition cond = null;
		Iterator iterator = conditionList.listIterator();
		while(iterator.hasNext())
		{
			try
			{
				// Time conditions fail this cast and are skipped. A missing or unparsable value
				// also throws and is skipped, so only a readable failing value rejects.
				cond = (MCCommonCondition)iterator.next();
				if(!cond.isFit((String)ht.get(cond.getKey())))
				{
					return false;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		return true;
	}
	
	public boolean isFitSendTask(String currTime)
			throws Exception
	{
		MCTimeCondition cond = null;
		Iterator iterator = conditionList.listIterator();
		while(iterator.hasNext())
		{
			try
			{
				// Common conditions fail this cast and are skipped, so only the time window is
				// checked.
				cond = (MCTimeCondition)iterator.next();
				if(!cond.isFit(currTime))
				{
					// Becomes false once the end time is reached; mcEnd then removes the task.
					validate = cond.moreThanLast(currTime);
					return false;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		return true;
	}
	
	public  String getTaskId()
	{
		// This id keys the task in the object's task list.
		return (server+"-"+userId);
	}
	
	public void appendMCData(Object mcdata)
	{
		MCData.addElement(mcdata);
	}
	
	public Vector getMCData()
	{
		return MCData;
	}
	
	public boolean isValidate()
	{
		return validate;
	}
	
	public void setMCParams(Hashtable hParams)
	{
		this.MCParams = hParams;
	}
	public Hashtable getMCParams()
	{
		return this.MCParams;
	}
	public Vector getConditionKeys()
	{
		Vector v = new Vector(10);
		for (int i = 0; i < conditionList.size(); i++) {
			v.addElement(((MCCondition)conditionList.get(i)).getKey());
		}
		return v;
	}
}
