/*
 * A single filter test: getKey names the value to check, isFit decides whether a value passes; the
 * constants are operator strings.
 */
package com.obmerex.mandc.appAgent.object;

public interface MCCondition
{
	public static final String MORE_THAN = ">";
	
	public static final String MORE_EQUAL = ">=";
	
	public static final String EQUAL = "=";
	
	public static final String LESS_THAN = "<";
	
	public static final String LESS_EQUAL = "<=";

	public boolean isFit(String value);
	
	public String getKey();
}
