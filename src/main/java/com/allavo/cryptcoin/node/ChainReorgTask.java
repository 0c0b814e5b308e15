package com.allavo.cryptcoin.node;

import java.util.List;
import java.util.ListIterator;

/**
 * Task to update address balances after a chain reorganization.
 */
final class ChainReorgTask implements Runnable {

	private AddressBalanceTable table;

	private final List added;
	private final List removed;

	ChainReorgTask(AddressBalanceTable table, List added, List removed) {
		this.table = table;
		this.added = added;
		this.removed = removed;
	}

	@Override
	public final void run() {

		for (NodeBlock block : (List<NodeBlock>) added) {
			// loop iterating over block's transactions in reverse order
			List<NodeTransaction> transactions = block.getTransactions();
			ListIterator<NodeTransaction> iterator = transactions.listIterator(transactions.size());
			while (iterator.hasPrevious()) {
				NodeTransaction tx = iterator.previous();
				// first process outputs to increase balances
				int outputIndex = 0;
				for (NodeTransactionOutput output : tx.getOutputs()) {
					table.updateBalance(tx, outputIndex++, output, false);
				}
				// process tx's inputs to decrease balances
				for (NodeTransactionInput input : tx.getInputs()) {
					// get previous tx and output index
					NodeTransaction ptx = input.getPreviousTransaction();
					int index = input.getProviderIndex();
					NodeTransactionOutput output = ptx.getOutputs().get(index);

					table.updateBalance(ptx, index, output, true);
				}
			}
		}

		for (NodeBlock block : (List<NodeBlock>) removed) {
			for (final NodeTransaction tx : block.getTransactions()) {
				// process tx's inputs to increase balances
				for (NodeTransactionInput input : tx.getInputs()) {
					// get previous tx and output index
					NodeTransaction ptx = input.getPreviousTransaction();
					int index = input.getProviderIndex();
					NodeTransactionOutput output = ptx.getOutputs().get(index);

					table.updateBalance(ptx, index, output, false);
				}
				// process tx's outputs to decrease balances
				int index = 0;
				for (NodeTransactionOutput output : tx.getOutputs()) {
					table.updateBalance(tx, index++, output, true);
				}
			}
		}

		// re-sort
		table.sortAddresses();

		// update display
		table.revalidate();
		table.repaint();
	}
}
