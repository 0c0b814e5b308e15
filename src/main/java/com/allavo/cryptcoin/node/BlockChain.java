package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Parameters;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A tree of blocks, tracking its tips, the current main chain and the pool of pending
 * transactions.
 */
public final class BlockChain {
   /**
    * An index keyed by block hash of all blocks known to the blockchain.
    */
   final BlockIndex index;
   
   /**
    * Tips of leaf blocks, sorted in descending order by block height.
    */
   private final PriorityQueue tips;
   
   /**
    * All blocks on the current main chain.
    */
   private final Set mainChain;
   
   /**
    * Index used to look up transaction outputs on the main chain.
    */
   private final TransactionIndex outputIndex;
   
   /**
    * The pool of pending transactions.
    */
   private final TransactionPool transactionPool;
   
   // Block listeners; also used as the lock guarding notifications.
   private final List listeners = new LinkedList();
   
   /**
    * Create an empty block tree.
    */
   public BlockChain() {
      index = new BlockIndex();
      tips = new PriorityQueue(1, new TipHeightComparator());
      mainChain = new HashSet();
      outputIndex = new TransactionIndex(this);
      transactionPool = new TransactionPool(this);
      // Must run after the other fields are set, because addBlock uses tips, mainChain and
      // listeners; the genesis block goes through the normal path.
      addBlock(index.getGenesis());
   }
   
   /**
    * Set the stream to which to log blocks added to the index.
    */
   public final synchronized void setLogStream(ObjectOutputStream logStream) {
      index.setLogStream(logStream);
   }
   
   /**
    * Add a listener to be notified when blocks are added to the tree.
    */
   public final synchronized void addListener(ChainListener listener) {
      // The replay runs under both locks, so no reorganization can notify listeners between
      // registration and replay.
      synchronized(listeners) {
         listeners.add(listener);
         
         // replay blockAdded for the blocks already indexed, side branches and orphans included;
         // genesis is left out, as it is added before any listener can register.
         for(Iterator i=index.getBlocks().iterator(); i.hasNext();) {
            NodeBlock block = (NodeBlock)i.next();
            if(!index.isGenesis(block)) listener.blockAdded(block);
         }
         
         // fire synthetic "change" relative to the genesis block, for the listener's benefit
         LinkedList added = new LinkedList();
         for(Iterator i=iterateMainChain(); i.hasNext();) {
            // iterateMainChain walks from tip to genesis; addFirst reverses that, so the listener
            // gets genesis first, matching the addedUp order.
            added.addFirst(i.next());
         }
         listener.chainChanged(new LinkedList(), added);
      }
   }
   
   /**
    * Add a listener to be notified when things change in the transaction pool.
    */
   public final void addTransactionListener(ChangeListener listener) {
      transactionPool.addListener(listener);
   }

   /**
    * Retrieve all tips in the block tree.
    */
   public final synchronized List getTips() {
      ArrayList retval = new ArrayList();
      // This is a copy, so callers cannot disturb the queue; its order is the queue's internal
      // order, not sorted by height.
      retval.addAll(tips);
      return retval;
   }
      
   /**
    * Add a block to the chain.
    */
   public final void addBlock(NodeBlock block) {
      // One block is handled per acquisition of the chain lock, so other threads can get in
      // between; children released by an accepted block are queued and handled in later rounds.
      List blockQueue = new LinkedList();
      
      blockQueue.add(block);
      while(blockQueue.size() > 0) {
         synchronized(this) {
            // Captured before the block is processed, so reorganize can tell whether the best tip
            // moved.
            NodeBlock oldBest = getBestBlock();
            
            // process a maximum of one block per lock request.
            for(int i=0; blockQueue.size() > 0; i++) {
               // Stops after one block; the outer while loop takes the lock again for the rest.
               if(i > 0) break;
               
               block = (NodeBlock)blockQueue.remove(0);
               Log.log(Log.DEBUG, "Considering block: " + block.getHash());
               
               // The first pass checks the block on its own, before it is tied to any chain.
               String reason = block.validate(this, false);
               if(reason != null) {
                  Log.log(Log.DEBUG, "Rejecting invalid block (" + block.getHash() + "): " + reason);
                  Log.log(Log.DEBUG, "\n" + block);
                  continue;
               }
               
               // replace the supplied block with the one in the index, in case we've already seen this
               // block.
               NodeBlock prev = index.getBlock(block.getHash());
               if(prev != null) {
                  block = prev;
               } else {
                  // Indexed even if it turns out to be an orphan, so its parent's later acceptance
                  // finds it through getChildren.
                  index.addBlock(block);
               }
               
               // Listeners hear of every block that passes the first check, including duplicates
               // and orphans.
               synchronized(listeners) {
                  for(Iterator j=listeners.iterator(); j.hasNext();) {
                     ChainListener listener = (ChainListener)j.next();
                     listener.blockAdded(block);
                  }
               }

               // if we have already processed this block, then do nothing.
               if(block.getBlockTree() != null) {
                  Log.log(Log.DEBUG, "Ignoring block already in blocktree: " + block.getHash());
                  continue;
               }
               
               // A block whose parent is unknown or unattached stays out of the tree; it is queued
               // again when its parent is accepted.
               if(isOrphan(block)) {
                  Log.log(Log.DEBUG, "Add orphan block: " + block.getHash() + ", previous " + block.getPrevHash());

                  // orphan block; deal with it later.
                  block.setBlockTree(null);
                  continue;
               }
               
               // attach this block to this tree
               block.setBlockTree(this);
               
               // if the parent already exists, then set this block's height
               NodeBlock prevBlock = index.getBlock(block.getPrevHash());
               // Tree and height are set before the second validation, which checks the block
               // against its chain. Without an indexed parent the block keeps the height it
               // already has.
               if(prevBlock != null) {
                  block.setHeight(prevBlock.getHeight() + 1);
               }
               
               // now that the block is attached to the tree, validate it against its chain.
               reason = block.validate(this, true);
               if(reason != null) {
                  Log.log(Log.DEBUG, "Rejecting invalid block (" + block.getHash() + "): " + reason);
                  Log.log(Log.DEBUG, "\n" + block);
                  // Detached again, so a rejected block counts neither as in the tree nor as a
                  // valid parent.
                  block.setBlockTree(null);
                  continue;
               }
               
               // the accepted block becomes a tip, replacing its parent.
               Log.log(Log.DEBUG, "Accepting valid block (" + block.getHash() + ") at height " + block.getHeight());
               // Once the parent has a child it is no longer a leaf; if the parent was not a tip,
               // remove does nothing.
               tips.add(block);
               if(prevBlock != null) {
                  tips.remove(prevBlock);
               }
               
               if(prevBlock != null && block.getDifficulty() != prevBlock.getDifficulty()) {
                  Log.log(Log.DEBUG, "Difficulty change at height " + block.getHeight() + ", old: " +
                     prevBlock.getDifficulty() + ", new: " + block.getDifficulty());
               }

               // children of this block that arrived earlier as orphans can now be processed.
               Set children = index.getChildren(block.getHash());
               // oldBest is null only while no block has been accepted yet; in that case the
               // children are handed to a separate thread.
               if(oldBest != null) {
                  blockQueue.addAll(children);
               } else {
                  new Thread(new OrphanProcessor(this, children)).start();
               }
            }

            // Runs once per round, even when the block was rejected; reorganize returns early if
            // the best tip is unchanged.
            reorganize(oldBest);
         }
      }
   }

   /**
    * Deal with reorganizing the main chain when the best tip has changed.
    */
   private NodeBlock reorganize(NodeBlock oldBest) {
      // Walks back from the new best tip to the first block already on the main chain, then from
      // the old tip down to that block. With an empty main chain, every block back to genesis is
      // added and nothing is removed.
      NodeBlock newBest = getBestBlock();
      if(newBest.equals(oldBest)) return newBest;
      
      Log.log(Log.DEBUG, "Main chain changed: " + newBest.getHash());
      
      // find the blocks we need to add, added in order from common block to new tip
      List removed = new LinkedList();
      LinkedList added = new LinkedList();
      
      // find the common block
      NodeBlock common = null;
      for(Iterator i=iterateChain(newBest); i.hasNext();) {
         NodeBlock newB = (NodeBlock)i.next();
         if(mainChain.contains(newB)) {
            common = newB;
            break;
         } else {
            Log.log(Log.DEBUG, "Block to add: " + newB.getHash() + ", height " + newB.getHeight());
            // addFirst leaves the added list ordered from the common block upward.
            added.addFirst(newB);
            continue;
         }
      }
      
      // now we have to find the blocks to remove.
      if(oldBest != null) {
         for(Iterator i=iterateChain(oldBest); i.hasNext();) {
            NodeBlock newB = (NodeBlock)i.next();
            if(common.equals(newB)) {
               break; 
            } else {
               Log.log(Log.DEBUG, "Block to remove: " + newB.getHash() + ", height " + newB.getHeight());
               removed.add(newB); // removed in inverse order
            }
         }
      }
            
      // The set is updated before listeners run, so isInMainChain already reflects the change
      // inside callbacks.
      mainChain.removeAll(removed);
      mainChain.addAll(added);
      synchronized(listeners) {
         for(Iterator i=listeners.iterator(); i.hasNext();) {
            ChainListener listener = (ChainListener)i.next();
            listener.chainChanged(removed, added);
         }
      }

      return newBest;
   }
   
   /**
    * Get a known block by hash.
    */
   public final synchronized NodeBlock getBlock(Hash hash) {
      return index.getBlock(hash);
   }
   
   /**
    * Get the current tip of the blocktree.
    * 
    * @return the highest tip, or <code>null</code> if none.
    */
   public final synchronized NodeBlock getBestBlock() {
      // The comparator puts the highest block at the head; among tips of equal height, it does not
      // fix which one is returned.
      return (NodeBlock)tips.peek();
   }
   
   /**
    * Get the genesis block of the blocktree.
    */
   public final synchronized NodeBlock getGenesis() {
      return index.getGenesis();
   }
   
   /**
    * Determine whether the supplied block is in the main chain.
    */
   public final synchronized boolean isInMainChain(NodeBlock block) {
      return mainChain.contains(block);
   }
   
   /**
    * Calculate the difficulty of the block following the supplied one.
    */
   public final int calculateDifficulty(NodeBlock prevBlock) {
      Parameters parameters = Parameters.getInstance();
      // initial difficulty
      if(prevBlock == null) return parameters.INITIAL_DIFFICULTY;
      // Below height 10 there is no full earlier interval to compare against.
      if(prevBlock.getHeight() < parameters.DIFFICULTY_CHANGE_INTERVAL) {
         return parameters.INITIAL_DIFFICULTY;
      }
      
      // compare the two most recent multiples of the 10-block interval
      int fromHeight = prevBlock.getHeight() - prevBlock.getHeight() % parameters.DIFFICULTY_CHANGE_INTERVAL;
      int toHeight = fromHeight - parameters.DIFFICULTY_CHANGE_INTERVAL;
      NodeBlock fromBlock = null;
      NodeBlock toBlock = null;
      
      // Walks back from prevBlock, so the compared blocks are those on its own branch.
      for(Iterator i=iterateChain(prevBlock); i.hasNext();) {
         NodeBlock block = (NodeBlock)i.next();
         if(block.getHeight() == fromHeight) {
            fromBlock = block;
         } else if(block.getHeight() == toHeight) {
            toBlock = block;
            break;
         }
      }
      
      // slower than 20 minutes per interval: lower the difficulty, but not below 8
      long diff = fromBlock.getTimestamp().getTime() - toBlock.getTimestamp().getTime();
      // 1200000 ms is 20 minutes and 300000 ms is 5 minutes; each adjustment is one step from
      // fromBlock's difficulty.
      if(diff > 1200000L) {
         int newDifficulty = fromBlock.getDifficulty() - 1;
         if(newDifficulty < parameters.MINIMUM_DIFFICULTY) {
            return parameters.MINIMUM_DIFFICULTY;
         }
         return newDifficulty;
      }
      
      // faster than 5 minutes per interval: raise the difficulty
      if(diff < 300000L) return fromBlock.getDifficulty() + 1;
      return fromBlock.getDifficulty();
   }

   /**
    * Determine whether the supplied block is an orphan (its parent is unknown or not in the tree).
    */
   public final synchronized boolean isOrphan(NodeBlock block) {
      // The genesis block has no parent, yet it is never an orphan.
      if(index.isGenesis(block)) return false;

      NodeBlock prevBlock = index.getBlock(block.getPrevHash());
      // A parent that is indexed but not attached, being itself an orphan or rejected, still makes
      // this block an orphan.
      if(prevBlock == null || prevBlock.getBlockTree() == null) return true;
      return false;
   }
   
   /**
    * Iterate the blocks from a particular block back to the genesis block.
    * 
    * @param fromBlock The starting point, or 'tip' of the chain. If <code>null</code>, the
    *       iteration is empty.
    */
   public final synchronized Iterator iterateChain(NodeBlock fromBlock) {
      return new ChainIterator(this, fromBlock);
   }
   
   /**
    * Iterate the main chain from its tip.
    */
   public final synchronized Iterator iterateMainChain() {
      return iterateChain(getBestBlock());
   }
   
   /**
    * Find a transaction output on a particular chain. The tip supplied should be a block in the
    * blocktree, and is typically the tip of the main chain.
    * 
    * @return the newest transaction referenced by <code>providerHash</code> to have an output at
    *   index <code>outputIndex</code>, or <code>null</code> if there is no such transaction or
    *   the output was spent.
    */
   public final synchronized NodeTransaction findOutput(NodeBlock tip, Hash providerHash, int outputIndex) {
      if(tip == null) return null;
      
      // For the best tip, the output index answers directly instead of scanning.
      if(tip.equals(getBestBlock())) {
         return this.outputIndex.getTransaction(providerHash, outputIndex);
      }
      
      // Scans newest first: blocks from the tip back, and transactions and inputs in reverse. A
      // spend found before the creating transaction therefore means the output is spent.
      for(Iterator i=iterateChain(tip); i.hasNext();) {
         NodeBlock block = (NodeBlock)i.next();
         List txs = block.getTransactions();
         if(txs.size() == 0) continue;
         
         for(ListIterator j=txs.listIterator(txs.size()); j.hasPrevious();) {
            NodeTransaction tx = (NodeTransaction)j.previous();
            if(tx.getHash().equals(providerHash)) return tx;
            for(int k=tx.inputs.length-1; k>=0; k--) {
               NodeTransactionInput input = tx.inputs[k];
               if(input.getProviderHash().equals(providerHash) && input.getProviderIndex() == outputIndex) {
                  return null; // it was spent
               }
            }
         }
      }
      
      return null; 
   }
   
   /**
    * Find a transaction output on the main chain.
    * 
    * @return the newest transaction referenced by <code>providerHash</code> to have an output at
    *   index <code>outputIndex</code>, or <code>null</code> if there is no such transaction.
    */
   public final synchronized NodeTransaction findOutput(Hash providerHash, int outputIndex) {
      return findOutput(getBestBlock(), providerHash, outputIndex);
   }
   
   /**
    * Find a coinbase transaction whose hash is the parameter passed in.
    */
   public final synchronized NodeTransaction findCoinbase(NodeBlock tip, Hash hash) {
      // Every block on the chain must hold at least one transaction; the first one is taken as the
      // coinbase.
      for(Iterator i=iterateChain(tip); i.hasNext();) {
         NodeBlock block = (NodeBlock)i.next();
         NodeTransaction coinbase = (NodeTransaction)block.transactions.get(0);
         if(hash.equals(coinbase.getHash())) return coinbase;
      }
      return null;
   }
   
   /**
    * Add a transaction to the transaction pool, returning an error string if the transaction
    * is invalid, otherwise null.
    */
   public final synchronized String addTransaction(NodeTransaction transaction) {
      return transactionPool.addTransaction(transaction);
   }
   
   /**
    * Get a transaction by hash.
    */
   public final synchronized NodeTransaction getTransaction(Hash hash) {
      return transactionPool.getTransaction(hash);
   }
   
   /**
    * Get a list of pending transactions.
    */
   public final synchronized List getTransactions() {
      return transactionPool.getPendingTransactions();
   }
}
