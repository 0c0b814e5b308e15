package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Timestamp;

/**
 * Class for associating a <code>NetworkAddress</code> with a timestamp,
 * used inside an address manager.
 * 
 */
public final class AddressTimestamp {
	/** Address within the pair */
	final private NetworkAddress address;
	/** Timestamp within the pair */
	final private Timestamp timestamp;
	
	/**
	 * Constructor. Creates a new immutable <code>AddressTimestamp</code>
	 * object with the given address and timestamp.
	 * @param address Network address
	 * @param timestamp Timestamp
	 */
	public AddressTimestamp(NetworkAddress address, Timestamp timestamp) {
		super();
		this.address = address;
		this.timestamp = timestamp;
	}

	/**
	 * Extracts the network address within this pair.
	 * @return address
	 */
	public final NetworkAddress getAddress() {
		return address;
	}

	/**
	 * Extracts the timestamp within this pair.
	 * @return timestamp
	 */
	public final Timestamp getTimestamp() {
		return timestamp;
	}
	
	
	
}
