package com.allavo.cryptcoin.node;

import java.util.LinkedList;

/**
 * A random access address queue belonging to a
 * <code>ConnectionMaintainer</code>.
 * 
 */
@SuppressWarnings("serial")
final class AddressQueue extends LinkedList {

	/** Parent maintainer */
	private ConnectionMaintainer maintainer;
	
	/**
	 * Creates an <code>AddressQueue</code> for the given maintainer.
	 * @param maintainer parent
	 */
	AddressQueue(ConnectionMaintainer maintainer) {
		super();
		this.maintainer = maintainer;
	}
	
	/**
	 * Removes and returns a random element from this queue.
	 * @return random element
	 */
	public final Object poll() {
		if (size() == 0) {
			return null;
		} else {
			return remove(maintainer.node.random.nextInt(size()));
		}
	}
	
}
