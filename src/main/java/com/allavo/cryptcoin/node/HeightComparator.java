package com.allavo.cryptcoin.node;

import java.util.Comparator;

final class HeightComparator implements Comparator {
	
	HeightComparator(ForkTable forkTable) {}
	
	@Override
	public final int compare(Object o1, Object o2) {
		Block2 b1 = (Block2)o1;
		Block2 b2 = (Block2)o2;
		int h1 = b1.getHeight();
		int h2 = b2.getHeight();
		// The arguments are swapped to sort by descending height; Integer.compare avoids
		// subtraction overflow.
		return Integer.compare(h2, h1);
	}
}
