package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ChainSelectionListener implements ListSelectionListener {
	
	private ChainTable view;
	
	ChainSelectionListener(ChainTable view) {
		this.view = view;
	}
	
	/**
	* Required by the ListSelectionListener interface.
	* When a row is selected, open a frame showing
	* the selected block's details.
	*/
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Drag events are ignored, so only one frame opens per finished selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			return;
		}
		int selectedRow = lsm.getMinSelectionIndex();
		NodeBlock block = (NodeBlock)view.blocks.get(selectedRow);
		new BlockFrame(view.explorer, block).setVisible(true);
		// Clearing lets the same row be chosen again; the empty-selection event that follows
		// returns at the check above.
		lsm.clearSelection();
	}
}
