/*
 * Orders blocks from highest to lowest by comparing the second block's height against the first's.
 * For example, heights 3 and 8 give a positive result, so the block at height 8 sorts ahead.
 */
package com.allavo.cryptcoin.node;

import java.util.Comparator;

final class HeightComparator implements Comparator {
	
	HeightComparator(ForkTable forkTable) {}
	
	@Override
	public final int compare(Object o1, Object o2) {
		NodeBlock b1 = (NodeBlock)o1;
		NodeBlock b2 = (NodeBlock)o2;
		int h1 = b1.getHeight();
		int h2 = b2.getHeight();
		return Integer.compare(h2, h1);
	}
}
