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

	private AddressBalanceTable explorer;

	AddressSelectionListener(AddressBalanceTable explorer) {
		this.explorer = explorer;
	}

	@Override
	public final void valueChanged(ListSelectionEvent ev) {

		if (ev.getValueIsAdjusting()) {
			return;
		}

		// handle only non-empty selections
		ListSelectionModel selModel;
		if (!(selModel = (ListSelectionModel) ev.getSource()).isSelectionEmpty()) {

			// get the selected address
			int row = selModel.getMinSelectionIndex();
			CoinAddress address = (CoinAddress) explorer.sortedAddresses.get(row);

			List<UnspentOutput> outputs;
			// get list of unspent outputs
			outputs = explorer.entriesByAddress.get(address);

			// open table of outputs
			new UnspentOutputsFrame(explorer.node, address, Arrays.asList(outputs.toArray(new UnspentOutput[0]))).setVisible(true);

			// turn off selection
			selModel.clearSelection();
		}
	}
}
