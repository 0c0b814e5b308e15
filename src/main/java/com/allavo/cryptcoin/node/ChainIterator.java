package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import java.util.Iterator;

/**
 * Walks from a tip toward genesis, resolving each parent lazily in hasNext; a null next means the
 * current block was already returned.
 */
final class ChainIterator implements Iterator {
   private NodeBlock current;
   private NodeBlock next;
   private final NodeBlock genesis;
   private BlockChain chain;
   
   /**
    * Create a new iterator starting at the supplied block.
    */
   ChainIterator(BlockChain chain, NodeBlock tip) {
      this.chain = chain;
      this.current = tip;
      this.next = tip;
      this.genesis = chain.index.getGenesis();
   }
      
   /**
    * Determine whether there are more blocks in the chain.
    */
   public final boolean hasNext() {
      synchronized(chain) {
         // Stops after genesis, or earlier when a parent hash is not in the index.
         if(next == null && current != null && !current.equals(genesis)) {
            Hash prevHash = current.getPrevHash();
            current = chain.index.getBlock(prevHash);
            next = current;
         }
         return next != null;
      }
   }

   /**
    * Retrieve the next block in the chain.
    */
   private NodeBlock nextBlock() {
      synchronized(chain) {
         // Returns null instead of throwing once the chain is exhausted.
         hasNext();
         NodeBlock next = this.next;
         this.next = null;
         return next;
      }
   }
   
   /**
    * Throws {@link UnsupportedOperationException}; removal is not supported.
    */
   public final void remove() {
       throw new UnsupportedOperationException();
   }
   
   /**
    * Delegates to {@link #nextBlock()}.
    */
   public final Object next() {
      return nextBlock();
   }
}
