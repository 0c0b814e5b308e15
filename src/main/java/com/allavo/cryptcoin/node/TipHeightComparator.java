package com.allavo.cryptcoin.node;

import java.util.Comparator;

/**
 * A comparator used to order tips by height, descending.
 */
final class TipHeightComparator implements Comparator {
   /**
    * Reversed order, so the head of the priority queue is the highest block.
    */
   public final int compare(Object o1, Object o2) {
      NodeBlock b1 = (NodeBlock)o1;
      NodeBlock b2 = (NodeBlock)o2;
      long h1 = b1.getHeight();
      long h2 = b2.getHeight();
      if(h1 < h2) return 1;
      if(h2 < h1) return -1;
      return 0;
   }
}
