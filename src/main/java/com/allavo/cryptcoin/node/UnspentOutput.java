package com.allavo.cryptcoin.node;

import java.util.Objects;

/**
 * An unspent output held by an address: the transaction, the output's index in it, and the
 * output itself.
 */
final class UnspentOutput {

	final NodeTransaction transaction;
	final int index;
	final NodeTransactionOutput output;

	UnspentOutput(NodeTransaction transaction, int index, NodeTransactionOutput output) {
		this.transaction = transaction;
		this.index = index;
		this.output = output;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(transaction, index, output);
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		UnspentOutput other = (UnspentOutput) o;
		return transaction.equals(other.transaction) && index == other.index && output.equals(other.output);
	}
}
