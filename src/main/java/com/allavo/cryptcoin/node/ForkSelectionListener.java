/*
 * When a fork tip row is clicked, opens a ChainFrame for that tip block and clears the selection
 * so the row can be clicked again.
 */
package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ForkSelectionListener implements ListSelectionListener {

	private ForkTable table;
	
	ForkSelectionListener(ForkTable table) {
		this.table = table;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the selection is still adjusting, so one click opens one
		// frame.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			return;
		}
		int selectedRow = lsm.getMinSelectionIndex();
		// The row number indexes straight into the sorted tips list, so row 0 is the highest tip.
		NodeBlock block = (NodeBlock)table.blocks.get(selectedRow);
		new ChainFrame(table.explorer, block).setVisible(true);
		lsm.clearSelection();
	}
}
