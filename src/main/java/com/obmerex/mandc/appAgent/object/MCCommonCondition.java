/*
 * One condition of the form key, operator, value, built from the pieces MonitorTask splits.
 * Equality compares strings exactly; the other operators parse both sides as numbers.
 */
package com.obmerex.mandc.appAgent.object;

public class MCCommonCondition implements MCCondition
{

    public MCCommonCondition(String left,String mid,String right)
    {
		keyName = left;
		this.mid = mid;
		checkValue =right;
    }
	public boolean isFit(String value)
	{
		if(mid.equals(MCCondition.EQUAL))
		{
			return value.equals(checkValue);
		}
		else
		{
			// A non-numeric value throws NumberFormatException; e.g. value "150" against > "100"
			// passes.
			return isFit(Double.parseDouble(value));
		}
		
	}

	public boolean isFit(double value)
	{
		if(mid.equals(MCCondition.MORE_THAN))
		{
			return value>Double.parseDouble(checkValue);
		}
		else if(mid.equals(MCCondition.MORE_EQUAL))
		{
			return value>=Double.parseDouble(checkValue);
		}
		else if(mid.equals(MCCondition.LESS_THAN))
		{
			return value<Double.parseDouble(checkValue);
		}
		else if(mid.equals(MCCondition.LESS_EQUAL))
		{
			return value<=Double.parseDouble(checkValue);
		}
		// An unknown operator accepts every value.
		return true;
	}

    private String keyName = null;

    private String keyValue = null;
	
	private String mid = null;
	
	private String checkValue = null;
	
	public String getKey()
	{
		return keyName;
	}
}
