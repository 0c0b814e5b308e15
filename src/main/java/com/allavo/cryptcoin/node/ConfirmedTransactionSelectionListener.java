/*
 * Opens a TransactionFrame for the clicked row of ConfirmedTransactionTable, then clears the
 * selection so the same row can be clicked again.
 */
package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ConfirmedTransactionSelectionListener implements ListSelectionListener {

	private ConfirmedTransactionTable table;
	
	ConfirmedTransactionSelectionListener(ConfirmedTransactionTable table) {
		this.table = table;
	}
	
	/**
	* Open a frame showing the selected transaction.
	*/
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while the selection is still being dragged, so one click
		// opens one frame.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			return;
		}
		else {
			int selectedRow = lsm.getMinSelectionIndex();
			// Rebuilds the row index the same way the model does, because a click can arrive after
			// a chain change but before any repaint has rebuilt it.
			if (!table.valid) {
				table.rowToTransaction.clear();
				int i = 0;
				for (Object obj : table.transactionsByHash.values()) {
					table.rowToTransaction.put(i++, obj);
				}
				table.valid = true;
			}
			NodeTransaction trans = (NodeTransaction)table.rowToTransaction.get(selectedRow);
			new TransactionFrame(table.explorer, trans).setVisible(true);
			// Clearing fires valueChanged again, and that call returns at the empty-selection
			// check.
			lsm.clearSelection();
		}
	}
}
