package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class BlockTableSelectionListener implements ListSelectionListener {

	private BlockTable table;
	
	BlockTableSelectionListener(BlockTable table) {
		this.table = table;
	}
	
	/**
	 * Required by the ListSelectionListener interface.
	 * When a row is selected, open a frame showing
	 * the selected block's details.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			//no rows are selected
		} 
		else {
			int selectedRow = lsm.getMinSelectionIndex();
			// The selection can arrive before any repaint has rebuilt the cache, so it is rebuilt
			// here with the same hash ordering the model uses.
			if (!table.valid) {
				table.blocksByRow.clear();
				int i = 0;
				for (Object obj : table.blocksByHash.values()) {
					table.blocksByRow.put(i++, obj);
				}
				table.valid = true;
			}
			NodeBlock block = (NodeBlock)table.blocksByRow.get(selectedRow);
			new BlockFrame(table.explorer, block).setVisible(true);
			// Clearing lets the same row be chosen again; the empty event that follows is ignored.
			lsm.clearSelection();
		}
	}

}
