/*
 * Gives subclasses one present-or-past flag, which starts as present on construction.
 */
package com.dortarel.jia.model;

public abstract class OrderedModel {

	protected boolean present;
	
	public OrderedModel() {
		present = true;
	}
	
	public void setPresent(boolean tf) {
		present = tf;
	}
	
	/**
	 * Always the negation of isPresent, since both read the same boolean.
	 */
	public boolean isPast() {
		return !present;
	}
	
	public boolean isPresent() {
		return present;
	}
}
