package com.allavo.cryptcoin.node;

import java.util.List;

/**
 * Called when the main chain changes. Since we're modifying
 * the table, we need to run it in the UI Thread.
 */
final class ConfirmedTransactionUpdateRunnable implements Runnable {
	
	private final List removedBlocks;
	private final List addedBlocks;
	private ConfirmedTransactionTable table;
	
	ConfirmedTransactionUpdateRunnable(ConfirmedTransactionTable table, List removedBlocks, List addedBlocks) {
		this.table = table;
		this.removedBlocks = removedBlocks;
		this.addedBlocks = addedBlocks;
	}
	
	@Override
	public final void run() {
		
		// Remove transactions in the removedBlocks list
		for (Object removedObj : removedBlocks) {
			NodeBlock removedBlock = (NodeBlock)removedObj;
			for (NodeTransaction transaction : removedBlock.getTransactions()) {
				String hashStr = transaction.getHash().toString();
				table.transactionsByHash.remove(hashStr);
			}
		}
		
		// Add transactions in the addedBlocks list
		for (Object addedObj : addedBlocks) {
			NodeBlock addedBlock = (NodeBlock)addedObj;
			for (NodeTransaction transaction : addedBlock.getTransactions()) {
				String hashStr = transaction.getHash().toString();
				// An entry with the same hash is replaced, so each transaction appears once.
				table.transactionsByHash.put(hashStr, transaction);
			}
		}
		
		// Rows may have moved, so the cache rebuild is forced.
		table.valid = false;
		table.revalidate();
		table.repaint();
	}
}
