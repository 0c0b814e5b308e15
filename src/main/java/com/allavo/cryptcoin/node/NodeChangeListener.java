package com.allavo.cryptcoin.node;

/**
 * A generic change listener which is notified when an observed
 * object changes.
 *
 */
public interface NodeChangeListener {

	/**
	 * Invoked when a change occurs in the object being observed.
	 */
	public void onChanged();
	
}
