package com.allavo.cryptcoin.node;

import java.util.List;
import java.util.ListIterator;

/**
 * Task to update address balances after a chain reorganization.
 */
final class ChainReorgTask implements Runnable {

	private AddressBalanceTable explorer;

	private final List added;
	private final List removed;

	ChainReorgTask(AddressBalanceTable explorer, List added, List removed) {
		this.explorer = explorer;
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
					explorer.updateBalance(tx, outputIndex++, output, false);
				}
				// process tx's inputs to decrease balances
				for (NodeTransactionInput input : tx.getInputs()) {
					// get previous tx and output index
					NodeTransaction ptx = input.getPreviousTransaction();
					int index = input.getProviderIndex();
					NodeTransactionOutput output = ptx.getOutputs().get(index);

					explorer.updateBalance(ptx, index, output, true);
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

					explorer.updateBalance(ptx, index, output, false);
				}
				// process tx's outputs to decrease balances
				int index = 0;
				for (NodeTransactionOutput output : tx.getOutputs()) {
					explorer.updateBalance(tx, index++, output, true);
				}
			}
		}

		// re-sort
		explorer.sortAddresses();

		// update display
		explorer.revalidate();
		explorer.repaint();
	}
}
