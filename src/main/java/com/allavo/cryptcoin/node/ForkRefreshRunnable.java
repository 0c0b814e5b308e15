package com.allavo.cryptcoin.node;

/**
 * Called when a block is added to the tree. Since we're modifying
 * the table, we need to run it in the UI Thread.
 */
final class ForkRefreshRunnable implements Runnable {
	
	private ForkTable table;
	
	ForkRefreshRunnable(ForkTable table) {
		this.table = table;
	}
	
	@Override
	public final void run() {
		// Re-reads the tips and swaps in a new list, on the same thread the model reads it from.
		table.blocks = table.sortedBlocks();
		table.revalidate();
		table.repaint();
	}
}
