package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.Transaction;

/**
 * An output from a transaction containing an amount and address
 */
public final class NodeTransactionOutput {

    /**
     * The address
     */
    final CoinAddress address;

    /**
     * The amount
     */
    final CoinAmount amount;

    /**
     * Creates a model <code>NodeTransactionOutput</code> based on a protocol
     * <code>Transaction.Output</code>
     */
    public NodeTransactionOutput(Transaction.Output proto) {

        // A null proto leaves both fields null.
        if (proto != null) {
            this.amount = proto.amount;
            this.address = proto.address;
        } else {
            this.amount = null;
            this.address = null;
        }
    }

    @Override
    public final String toString() {
        return amount + "->" + address;
    }

    /**
     * Gets the amount associated with this output
     *
     * @return the amount
     */
    public final CoinAmount getAmount() {
        return amount;
    }

    /**
     * Gets the address associated with this output
     *
     * @return the address
     */
    public final CoinAddress getAddress() {
        return address;
    }

    /**
     * Creates a protocol <code>Transaction.Output</code> corresponding to this
     * <code>NodeTransactionOutput</code>
     *
     * @return the protocol output
     */
    public final Transaction.Output toProtocolOutput() {
        Transaction.Output o;

        o = new Transaction.Output();
        o.address = this.address;
        o.amount = this.amount;
        return o;
    }

    /**
     * Returns a hash code for the object
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() {
        // Uses the address only. Equal outputs share an address, so this agrees with equals.
        return address.hashCode();
    }

    /**
     * Tests for equality
     *
     * @return true if the <code>NodeTransactionOutput</code> to be compared represents
     * identical data, or false if it does not, or is of another type
     */
    @Override
    public final boolean equals(final Object o) {
        NodeTransactionOutput other;

        if (o == null)
            return false;
        if (o.getClass() != this.getClass()) {
            return false;
        }

        other = (NodeTransactionOutput) o;
        // Both fields must be non-null, or this throws.
        if (!amount.equals(other.amount))
            return false;
        if (!address.equals(other.address))
            return false;
        return true;
    }
}
