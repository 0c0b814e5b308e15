package com.allavo.cryptcoin.node;

import java.util.Iterator;
import java.util.Set;

/**
 * A Runnable which adds a set of orphan blocks to the chain on a separate thread.
 */
final class OrphanProcessor implements Runnable {
   private BlockChain chain;
   private final Set orphans;
   
   /**
    * Create a new OrphanProcessor for a set of blocks.
    */
   OrphanProcessor(BlockChain chain, Set orphans) {
      this.chain = chain;
      this.orphans = orphans;
   }
   
   /**
    * Each orphan goes through addBlock again, so it is revalidated and its own children are queued
    * in turn.
    */
   public final void run() {
      for(Iterator i=orphans.iterator(); i.hasNext();) {
         NodeBlock orphan = (NodeBlock)i.next();
         chain.addBlock(orphan);
      }
   }
}
