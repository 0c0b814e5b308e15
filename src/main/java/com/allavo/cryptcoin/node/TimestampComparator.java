package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Timestamp;

import java.util.Comparator;

/**
 * Simple comparator of timestamp values.
 * 
 */
final class TimestampComparator implements Comparator {
	
	TimestampComparator(NodeBlock block) {
		// Do nothing
	}
	
	/**
	 * Compares two objects which should be of class Timestamp.
	 */
	public final int compare(Object obj1, Object obj2) {
		Timestamp ts1 = (Timestamp)obj1;
		Timestamp ts2 = (Timestamp)obj2;
		return Long.compare(ts1.getTime(), ts2.getTime());
	}
}
