package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;

import java.util.Iterator;
import java.util.Queue;

/**
 * Maintains outgoing connections from this node.  This thread remains dormant
 * until the number of connected peers drops below the target maximum, and
 * then tries to make it equal.
 * 
 */
final class ConnectionMaintainer extends Thread {
	
	/** Parent <code>Node</code> which uses this class */
	Node node;
	
	/** Maximum number of peers to connect to; if 0, no limit */
	private int maxPeers;
	
	/**
	 * Constructs a ConnectionMaintainer for the given parent <code>Node</code>.
	 * @param node Parent <code>Node</code>
	 * @param maxPeers Maximum number of peers to connect to; if 0, no limit
	 */
	public ConnectionMaintainer(Node node, int maxPeers) {
		super("Connection Maintainer");
		this.node = node;
		this.maxPeers = maxPeers;
	}
	
	/**
	 * Runnable interface, runs until termination by an <code>InterruptedException</code>.
	 */
	public final void run() {
		Log.log(2, "ConnectionMaintainer starting");
		Queue addresses = new AddressQueue(this);
		
		// Make sure at least some well-known nodes are in the forced list
		Iterator iterator = node.parameters.getWellKnownNodes().iterator();
		while (iterator.hasNext()) {
			addresses.add(iterator.next());
		}
		
		try {
			for (;;) {
				NetworkAddress selected = null;
				
				synchronized (node) {
					// Wake up when we need to connect to another peer
					int peerCount = node.peers.size();
					while (maxPeers > 0 && peerCount >= maxPeers) {
						node.wait(60000);	// Wake up at least once a minute
						peerCount = node.peers.size();
					}
					
					// Scan address book for a suitable candidate
					selected = node.addressBook.randomAddress();
					if (selected != null) {
						// Check that we're not already connected to it
						iterator = node.peers.iterator();
						while (iterator.hasNext()) {
							Peer peer = (Peer) iterator.next();
							if (peer.getNetworkAddress().equals(selected)) {
								selected = null;
								break;
							}
						}
					}
				}
				
				// See if we found an candidate
				if (selected != null) {
					if (node.connectTo(selected)) {
						// Connection successful; wait a while before going back and
						// looking for more connections
						sleep(10000);
					}
				} else {
					// Address book is empty, or the chosen address maps to an existing peer;
					// wait a minute before we can try again
					sleep(60000);
				}
			}
		} catch (InterruptedException e) {
			Log.log(2, "ConnectionMaintainer exiting");
		}
		
	}

}
