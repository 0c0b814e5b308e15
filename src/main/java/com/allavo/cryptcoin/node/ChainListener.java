package com.allavo.cryptcoin.node;

import java.util.List;

/**
 * Listen for blocks being added to the tree.
 */
public interface ChainListener {
   /**
    * A block was added, possibly an orphan.
    */
   public void blockAdded(NodeBlock block);
   
   /**
    * The main chain changed.
    * 
    * @param removedInverse A list of blocks in the chain which were previously in the main
    *    chain, in order from old tip down to the common block.
    * @param addedUp A list of blocks in the chain which are now in the new chain, in order
    *    from common block to new tip.
    */
   public void chainChanged(List removedInverse, List addedUp);
}
