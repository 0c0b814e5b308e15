package com.allavo.cryptcoin.node;

/**
 * Called when a block is added to the chain. Since we're adding
 * rows to the table, we need to run it in the UI Thread.
 */
final class BlockAddRunnable implements Runnable {
	
	private final NodeBlock block;
	private BlockTable table;
	
	BlockAddRunnable(BlockTable table, NodeBlock block) {
		this.table = table;
		this.block = block;
	}
	
	@Override
	public final void run() {
		// A block already held under the same hash is replaced, not added twice.
		table.blocksByHash.put(block.getHash().toString(), block);
		// Row positions may have shifted, so the cache must be rebuilt on the next read.
		table.valid = false;
		table.revalidate();
		table.repaint();
	}
}
