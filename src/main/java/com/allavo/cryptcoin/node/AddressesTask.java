package com.allavo.cryptcoin.node;

import java.util.TimerTask;

/**
 * <code>AddressesTask</code> is a simple <code>TimerTask</code> which
 * broadcasts addresses from the address book periodically
 * 
 */
final class AddressesTask extends TimerTask {
		
	/** The <code>Node</code> to link to */
	private Node node;
	
	/**
	 * 
	 * Constructs a new <code>AddressesTask</code> for the given node.
	 * @param node node to pass to the new <code>AddressesTask</code>
	 */
	AddressesTask(Node node) {
		this.node = node;
	}

	/** Broadcasts addresses from the address book to peers */
	public final void run() {
		node.sendAddresses();
	}
	

}
