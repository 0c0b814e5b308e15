package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Parameters;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An index mapping block hashes to the actual blocks, and storing cached relationships to make
 * navigating block chains easier.
 */
public final class BlockIndex {
   /**
    * Each block is stored once under its own hash; later adds with the same hash are ignored.
    */
   private Map blocksByHash = new HashMap();
   /**
    * Keyed by previous-block hash even while that parent is not indexed yet, so orphans can be
    * found once their parent arrives.
    */
   private Map childrenByParent = new HashMap();
   /**
    * A list per transaction, since the same transaction can sit in blocks on several branches.
    */
   private Map blocksByTxHash = new HashMap();
   private ObjectOutputStream logStream;
   private final NodeBlock genesis;
   
   /**
    * Create a new block index.
    */
   public BlockIndex() {
      genesis = new NodeBlock(Parameters.getInstance().getGenesisBlock());
   }
   
   /**
    * Set the stream to which to log blocks added to the index.
    */
   public final void setLogStream(ObjectOutputStream logStream) {
      this.logStream = logStream;
   }
   
   /**
    * Add a block to the index.
    */
   public final synchronized void addBlock(NodeBlock block) {
      Hash hash = block.getHash();
      // Checked before logging, so each block is written to the log stream at most once.
      if(blocksByHash.get(hash) != null) return; // duplicate
      
      if(logStream != null) {
         try {
            logStream.writeObject(block.toBlock());
            logStream.flush();
         } catch(IOException e) {
            Log.log(Log.ERROR, "Error logging block: " + e);
            // After the first write failure, logging stops for the rest of the index's life; the
            // block is still indexed.
            logStream = null;
         }
      }
      
      // map hash to block
      blocksByHash.put(block.getHash(), block);
      
      // map parent to block
      Hash prevHash = block.getPrevHash();
      // A block with a null previous hash is not registered as anyone's child.
      if(prevHash != null) {
         Set children = (Set)childrenByParent.get(prevHash);
         if(children == null) {
            children = new HashSet();
            childrenByParent.put(prevHash, children);
         }
         children.add(block);
      }
      
      // map tx hashes to block
      for(Iterator i=block.getTransactions().iterator(); i.hasNext();) {
         NodeTransaction t = (NodeTransaction)i.next();
         Hash txHash = t.getHash();
         List blocks = (List)blocksByTxHash.get(txHash);
         if(blocks == null) {
            blocks = new LinkedList();
            blocksByTxHash.put(txHash, blocks);
         }
         blocks.add(block);
      }
   }
   
   /**
    * Get a block given its hash.
    */
   public final synchronized NodeBlock getBlock(Hash hash) {
      return (NodeBlock)blocksByHash.get(hash);
   }
   
   /**
    * Get all indexed blocks, orphans included.
    */
   public final synchronized List getBlocks() {
      return new ArrayList(blocksByHash.values());
   }
   
   /**
    * Get the blocks whose previous block is the supplied block hash.
    */
   public final synchronized Set getChildren(Hash hash) {
      // Returns a copy, so callers can iterate it while other threads add children; an unknown
      // parent gets a new empty set.
      Set children = (Set)childrenByParent.get(hash);
      if(children == null) return new HashSet();
      return new HashSet(children);
   }
   
   /**
    * Get the genesis block.
    */
   public final NodeBlock getGenesis() {
      return genesis;
   }
   
   /**
    * Return true if the supplied block is the genesis block.
    */
   public final boolean isGenesis(NodeBlock block) {
      return genesis.equals(block);
   }
}
