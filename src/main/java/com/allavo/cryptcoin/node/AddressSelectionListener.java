package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;

import java.util.Arrays;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles click events on address list.
 */
final class AddressSelectionListener implements ListSelectionListener {

	private AddressBalanceTable table;

	AddressSelectionListener(AddressBalanceTable table) {
		this.table = table;
	}

	@Override
	public final void valueChanged(ListSelectionEvent ev) {

		if (ev.getValueIsAdjusting()) {
			return;
		}

		// handle only non-empty selections
		ListSelectionModel selModel = (ListSelectionModel) ev.getSource();
		if (!selModel.isSelectionEmpty()) {

			// get the selected address
			int row = selModel.getMinSelectionIndex();
			CoinAddress address = (CoinAddress) table.sortedAddresses.get(row);

			// get list of unspent outputs
			List<UnspentOutput> outputs = table.entriesByAddress.get(address);

			// open table of outputs
			new UnspentOutputsFrame(table.node, address, Arrays.asList(outputs.toArray(new UnspentOutput[0]))).setVisible(true);

			// turn off selection
			selModel.clearSelection();
		}
	}
}
