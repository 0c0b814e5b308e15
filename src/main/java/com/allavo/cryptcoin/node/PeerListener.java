package com.allavo.cryptcoin.node;

/**
 * Interface for listeners that respond to changes in the network.
 *
 */
public interface PeerListener {

	/**
	 * Invoked when a new peer is added to the node's list of connected
	 * peers.
	 * @param newPeer peer to add
	 */
	public void onPeerAdded(Peer newPeer);
	
	/**
	 * Invoked when a peer is removed from the node's list of connected
	 * peers.
	 * @param peer peer to remove
	 */
	public void onPeerRemoved(Peer peer);
	
}
