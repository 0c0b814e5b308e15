package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Hashable;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Timestamp;
import com.allavo.cryptcoin.protocol.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <code>NodeBlock</code> encapsulates the state of a block in the block tree.
 * It is similar to <code>Block</code> but it has a link to its block tree
 * and a height value. Transactions are kept in a <code>List</code> rather
 * than an array.
 * 
 */
public final class NodeBlock implements Hashable {
	
	/** Identifier of the block's creator */
	private String creator;

	/** Hash of previous block in the chain */
	private Hash prevHash;
	
	/** Time at which the block was formed */
	private Timestamp timestamp;
	
	/** Difficulty level of the block, expressed as the number of leading zero bits */ 
	private int difficulty;
	
	/** Random value used to find a hash satisfying the difficulty level */
	private int nonce;
	
	/** Height of this block in the block tree */
	private transient int height;
	
	/** List of transactions added in this block */
	protected List transactions;
	
	/** Cached value of the hash */
	private transient Hash cachedHash;
	
	/** Block tree this block is contained in */
	private transient BlockChain blockTree;
	
	/**
	 * Computes the hash of this block which forms an ID for the object. 
	 * @return hash of this block
	 */
	public final Hash getHash() {
		if (cachedHash == null) {
			cachedHash = toBlock().getHash();
		}
		return cachedHash;
	}
	
	/**
	 * Constructs a <code>NodeBlock</code> that represents the given
	 * <code>Block</code> with transactions of class <code>NodeTransaction</code>.
	 * @param block block to represent
	 */
	public NodeBlock(Block block) {
		this.creator = block.creatorID;
		this.prevHash = block.prevHash;		
		this.timestamp = block.timestamp;
		this.difficulty = block.difficulty;
		this.nonce = block.nonce;
		
		transactions = new ArrayList();
		for (int i = 0; i < block.transactions.length; i++) {
			if (i == 0) {
				transactions.add(new CoinbaseNode(block.transactions[i]));
			} else {
				transactions.add(new NodeTransaction(block.transactions[i]));
			}
		}
		setTransactions(transactions);
	}
	
	/**
	 * Constructs a <code>NodeBlock</code> with the given parent hash and creator,
	 * the current time, no nonce and no transactions.
	 * @param prevHash Hash of previous block
	 * @param creatorID name or ID associated with the block's creator
	 */
	public NodeBlock(Hash prevHash, String creatorID) {
		this.creator = creatorID;
		this.prevHash = prevHash;
		this.timestamp = new Timestamp();
		this.transactions = new ArrayList();
	}
	
	/**
	 * Extracts the creator's ID.
	 * @return ID string
	 */
	public final String getCreator() {
		return creator;
	}
	
	/**
	 * Extracts the list of transactions in this block.
	 * @return transaction list
	 */
	public final List<NodeTransaction> getTransactions() {
		return transactions;
	}
	
	/**
	 * Set transaction list in the block
	 * @param transactions transactions
	 */
	public final void setTransactions(List transactions) {
		this.transactions = transactions;
		Iterator iterator = transactions.iterator();
		while (iterator.hasNext()) {
			NodeTransaction transaction = (NodeTransaction) iterator.next();
			transaction.setBlock(this);
		}
	}
	
	/**
	 * Returns the block tree which this block is part of. If this block
	 * is orphan and has no tree connections, returns null.
	 * @return block tree
	 */
	public final BlockChain getBlockTree() {
		return blockTree;
	}
	
	/**
	 * Sets the block tree which this block is part of.
	 * @param blockTree block tree object
	 */
	public final void setBlockTree(BlockChain blockTree) {
		if (this.blockTree != null && blockTree != null) {
			throw new IllegalStateException("Block already in block tree");
		}
		this.blockTree = blockTree;
	}
	
	/**
	 * Determines if this block is part of the main chain of
	 * its associated <code>BlockChain</code>.
	 * @return true iff this block is part of the main chain
	 * @throws IllegalStateException if this block is not in a block tree
	 */
	public final boolean isInBlockTree() {
		if (blockTree == null) {
			throw new IllegalStateException("Block is not in block tree");
		}
		return blockTree.isInMainChain(this);
	}
	
	/**
	 * Extracts the previous hash field.
	 * @return hash of parent block
	 */
	public final Hash getPrevHash() {
		return prevHash;
	}
	
	/**
	 * Extracts the timestamp.
	 * @return timestamp
	 */
	public final Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Extracts the difficulty level, expressed as the minimum number of zero bits required
	 * in the hash of this block.
	 * @return difficulty
	 */
	public final int getDifficulty() {
		return difficulty;
	}
	
	/**
	 * Extracts the nonce value.
	 * @return nonce
	 */
	public final int getNonce() {
		return nonce;
	}
	
	/**
	 * Extracts the height of this block in the block tree.
	 * @return height
	 */
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Sets the block height.
	 * @param height new height value
	 */
	public final void setHeight(int height) {
		this.height = height; 
	}

	/**
	 * Validates the integrity of the block.
	 * @param blockTree the block tree used to look up previous blocks and transactions
	 * @param deep if <code>true</code>, performs deep validation of transactions
	 * @return <code>null</code> if the block is correct, otherwise a description of the error
	 */
	public final String validate(BlockChain blockTree, boolean deep) {
		// Check for null values
		if (prevHash == null) {
			return "Block has null previous block hash";
		}
		
		if (timestamp == null) {
			return "Block has null timestamp";
		}
		
		// Check hash value; the difficulty must be at least 8
		int zeros = getHash().numZeroes();
		if (zeros < difficulty || difficulty < Parameters.getInstance().MINIMUM_DIFFICULTY) {
			return "Block hash (" + getHash() + ") does not satisfy claimed difficulty (" + difficulty + ")";
		}
		
		if (transactions.size() == 0) {
			return "Transaction list is empty";
		}

		// Check timestamp; should be less than one minute in the future
		Date now = new Date();
		if (timestamp.getTime() > now.getTime() + Parameters.getInstance().BLOCK_TIME_SKEW) {
			return "Timestamp " + timestamp + " is too far in the future";
		}

		// Pass 1: Local, context-independent validation of transactions; only the
		// first transaction may be a coinbase transaction
		for (int i = 0; i < transactions.size(); i++) {
			NodeTransaction transaction = (NodeTransaction) transactions.get(i);
			if (transaction == null) {
				return "Transaction " + i + " is null";
			}
			if (transaction instanceof CoinbaseNode) {
				if (i > 0) {
					return "Transaction " + i + " (> 0) is a coinbase transaction";
				}
			} else {
				if (i == 0) {
					return "Transaction 0 is not a coinbase transaction";
				}
			}
			
			String error;
			if ((error = transaction.validate(false)) != null) {
				return "Transaction " + i + " is not valid: " + error;
			}
		}
		
		if (!deep) {
			return null;
		}
		
		// Check previous coinchain and get previous block
		NodeBlock previousBlock;
		if ((previousBlock = blockTree.getBlock(prevHash)) == null) {
			// Check if this is the genesis block
			if (this.equals(blockTree.getGenesis())) {
				// The genesis block has no previous block
			} else {
				String error = "Previous block hash is unknown: " + prevHash;
				Log.log(Log.ERROR | Log.DEBUG, error);
				return error;
			}
		} else {
			// We got the previous block
			if (previousBlock.blockTree == null) {
				String error = "Previous block is not in blocktree: " + prevHash;
				Log.log(Log.ERROR | Log.DEBUG, error);
				return error;
			}
		}
		
		// Calculate median timestamp of the previous 3 entries
		Timestamp medianTimestamp = medianTimestamp();
		if (timestamp.getTime() < medianTimestamp.getTime()) {
			return "Timestamp " + timestamp + " is too far in the past";
		}	

		// Check difficulty
		int expectedDifficulty = blockTree.calculateDifficulty(previousBlock);
		if (difficulty != expectedDifficulty) {
			return "Difficulty " + difficulty + " does not match the required difficulty " + expectedDifficulty;
		}

		// Pass 2: Actual coin balance of all transactions
		CoinAmount balance = CoinAmount.ZERO;
		for (int i = 0; i < transactions.size(); i++) {
			NodeTransaction transaction = (NodeTransaction) transactions.get(i);
			
			if (!(transaction instanceof CoinbaseNode)) {
				// Lookup and balance inputs
				Iterator input = transaction.getInputs().iterator();
				while (input.hasNext()) {
					NodeTransactionInput txInput = (NodeTransactionInput) input.next();
					
					// Find output referenced by this input
					NodeTransaction previous;
					if ((previous = blockTree.findOutput(previousBlock, txInput.getProviderHash(), txInput.getProviderIndex())) == null) {
						return "Missing input (provider " + txInput.getProviderHash() + ", index " + txInput.getProviderIndex()
								+ " for transaction " + i + " (" + transaction.getHash() + ")";
					}
					
					// This is needed by validate()
					txInput.setPreviousTransaction(previous);
				}
			} else {
				// If this is a coinbase transaction, check if it's been used before
				if (blockTree.findCoinbase(previousBlock, transaction.getHash()) != null) {
					return "Coinbase transaction (" + transaction.getHash() + ") already occurs in chain";
				}
			}
			
			// Do full validation of the transaction
			String error;
			if ((error = transaction.validate(true)) != null) {
				return "Transaction " + i + " is not valid: " + error;
			}

			// Balance inputs
			if (!(transaction instanceof CoinbaseNode)) {
				// Balance all inputs
				Iterator input = transaction.getInputs().iterator();
				while (input.hasNext()) {
					NodeTransactionInput txInput = (NodeTransactionInput) input.next();
					balance = balance.creditBy(txInput.getAmount());
				}
			} else {
				// Coinbase reward
				balance = balance.creditBy(Parameters.getInstance().BLOCK_CREATION_REWARD);
			}
			
			// Always balance outputs
			Iterator output = transaction.getOutputs().iterator();
			while (output.hasNext()) {
				NodeTransactionOutput txOutput = (NodeTransactionOutput) output.next();
				balance = balance.debitBy(txOutput.getAmount());
			}
		}			

		// Balance must be >= 0
		if (balance.compareTo(CoinAmount.ZERO) < 0) {
			return "Transaction balance (" + balance + ") is negative";
		}
		
		return null;
	}
	
	/**
	 * Computes the median timestamp of the three blocks preceding this block
	 * in the block tree.  Missing entries count as time zero.
	 * @return median timestamp value
	 */
	private Timestamp medianTimestamp() {
		Timestamp[] medianPool = new Timestamp[3];

		int medianPoolIndex = 0;
		Iterator reverse = blockTree.iterateChain(this);

		// Skip the current block
		reverse.next();
		while (medianPoolIndex < 3) {
			if (reverse.hasNext()) {
				NodeBlock block = (NodeBlock) reverse.next();
				medianPool[medianPoolIndex++] = block.timestamp;
			} else {
				// Pool lacks a full complement of entries; use the oldest possible time
				medianPool[medianPoolIndex++] = new Timestamp(0);
			}
		}
		
		Arrays.sort(medianPool, new TimestampComparator(this));
		return medianPool[1];
	}

	/**
	 * Converts this <code>NodeBlock</code> into a protocol <code>Block</code>.
	 * @return new block object
	 */
	public final Block toBlock() {
		Block block = new Block();
		
		block.creatorID = creator;
		block.prevHash = prevHash;
		
		block.difficulty = difficulty;
		block.nonce = nonce;
		block.timestamp = timestamp;
		
		block.transactions = new Transaction[transactions.size()];
		for (int i = 0; i < transactions.size(); i++) {
			NodeTransaction transaction = (NodeTransaction) transactions.get(i);
			block.transactions[i] = transaction.toTransaction();
		}
		
		return block;
	}

	/**
	 * Creates a human-readable string representation of this block.  This is useful
	 * for logging but possibly little else.
	 * @return string representation of this block
	 */
	public final String toString() {
		String result = "";
		
		result += "Block:\n";
		result += "\thash=" + getHash() + "\n";
		result += "\tprev=" + prevHash + "\n";
		result += "\tcreator=" + creator + "\n";		
		result += "\ttime=" + timestamp + "\n";
		result += "\tdifficulty=" + difficulty + "\n";
		result += "\tnonce=" + nonce + "\n";
		result += "\theight=" + height + "\n";
		result += "\ttransaction count=" + transactions.size() + "\n";
		
		Iterator it = transactions.iterator();
		while (it.hasNext()) {
			NodeTransaction tx = (NodeTransaction) it.next();
			result += "\t" + tx.getHash() + "\n";
		}
		return result;
	}
	
	/**
	 * Returns a hash code for this block which is consistent with
	 * the <code>equals</code> member function.
	 * @return hash code
	 */
	public final int hashCode() {
		return getHash().hashCode();
	}
	
	/**
	 * Tests if the given object is of the same class as this object and, if so, whether
	 * its hash is equal to this object's.
	 * @return true iff object is of the same class and its hash is the same as this
	 * object's
	 */
	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}
		return ((Hashable)o).getHash().equals(this.getHash());
	}
		
}
