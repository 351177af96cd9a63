package com.obmerex.mandc.appAgent.object;

public class MCTimeCondition implements MCCondition
{
	public static final String timeFmt = "yyyyMMddHHmmss";
	
	public static final String START = "start";
	
	public static final String END = "end";
	
	private String sTime = null;
	
	private String eTime = null;
	/**
	 * 
	 * @param stime yyyyMMddHHmmss
	 * @param etime yyyyMMddHHmmss
	 */
	public MCTimeCondition(String stime,String etime)
	{
		sTime = stime;
		eTime = etime;
	}

	//format:yyyyMMddHHmmss
	public boolean isFit(String value)
	{
		// Both bounds are exclusive, so a value equal to the start or end does not fit. Without an
		// end time there is no upper bound.
		return (Long.parseLong(sTime)<Long.parseLong(value) && (eTime==null || Long.parseLong(value)< Long.parseLong(eTime)) );
	}
	
	//format: yyyyMMddHHmmss
	public boolean moreThanLast(String currTime)
	{
		// True while the time is still before the end. The task stays valid until then, or always
		// when it has no end time.
		return eTime==null || Long.parseLong(currTime)<Long.parseLong(eTime);
	}
	
	/**
	 * The key is the format string itself, and that is what getConditionKeys reports for time
	 * conditions.
	 */
	public String getKey()
	{
		return MCTimeCondition.timeFmt;
	}
}
