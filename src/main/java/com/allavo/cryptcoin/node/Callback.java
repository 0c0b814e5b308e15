package com.allavo.cryptcoin.node;

/**
 * Abstract callback containing a method for asynchronous status reports.
 *
 */
public interface Callback {

	/**
	 * Reports back to the caller.
	 */
	public void execute();

}
