/*
 * Opens a 600 by 300 window titled with the block's hash, centred over the explorer's main frame,
 * showing that block's details.
 */
package com.allavo.cryptcoin.node;

import javax.swing.JFrame;

final class BlockFrame extends JFrame {
	
	public BlockFrame(ExplorerNode explorer, NodeBlock block) {
		super("Block " + block.getHash());
		setSize(600, 300);
		setLocationRelativeTo(explorer.frame);
		getContentPane().add(new BlockDetailPanel(explorer, block));
	}
}
