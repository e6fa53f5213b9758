package com.app;

/**
 * Holds an object array that is left out of serialization.
 */
public class ObjectArrayHolder {

	/**
	 * Starts empty rather than null; transient keeps it out of serialization.
	 */
	protected transient Object[] items = new Object[0];
	
	public Object[] getItems() {
		return items;
	}
	
}
