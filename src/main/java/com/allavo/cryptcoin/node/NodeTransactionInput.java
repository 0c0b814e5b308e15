package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Signature;
import com.allavo.cryptcoin.protocol.Transaction;

import java.security.PublicKey;

/**
 * An input to a transaction
 */
public final class NodeTransactionInput {

    /**
     * The previous transaction (cached)
     */
    transient NodeTransaction previousTransaction;

    /**
     * The hash of the transaction providing the coins
     */
    final Hash providerHash;

    /**
     * Index of the output in the providing transaction
     */
    private final int providerIndex;

    /**
     * The public key
     */
    final PublicKey publicKey;

    /**
     * The signature
     */
    Signature signature;

    /**
     * Constructs a <code>NodeTransactionInput</code>.
     *
     * @param proto the <code>Transaction.Input</code> on which to model this input
     */
    public NodeTransactionInput(Transaction.Input proto) {

        // A null proto gives a null hash, a null key and a null signature, plus index -1. validate
        // rejects such an input.
        if (proto != null) {
            providerHash = proto.providerHash;
            providerIndex = proto.providerIndex;
            publicKey = proto.publicKey;
            signature = proto.signature;
        } else {
            providerHash = null;
            providerIndex = -1;
            publicKey = null;
        }
    }

    /**
     * Returns the amount of the output targeted by this input
     *
     * @return the amount
     */
    public final CoinAmount getAmount() {
        // Needs previousTransaction to be set and providerIndex to be in range. Otherwise this
        // throws.
        return previousTransaction.getOutputs().get(providerIndex).getAmount();
    }

    /**
     * Returns the previous transaction from which this transaction draws funds
     *
     * @return the transaction, or null
     */
    public final NodeTransaction getPreviousTransaction() {
        return previousTransaction;
    }

    /**
     * Sets the previous transaction to <code>trans</code>
     *
     * @param trans the transaction
     */
    public final void setPreviousTransaction(NodeTransaction trans) {
        this.previousTransaction = trans;
    }

    /**
     * Gets the index of the target output within the previous transaction.
     *
     * @return the index
     */
    public final int getProviderIndex() {
        return providerIndex;
    }

    /**
     * Gets the hash of the previous transaction.
     *
     * @return the hash
     */
    public final Hash getProviderHash() {
        return providerHash;
    }

    /**
     * Gets the public key of the target address
     *
     * @return the key
     */
    public final PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Creates a protocol <code>Transaction.Input</code> corresponding to this
     * <code>NodeTransactionInput</code>
     *
     * @return the protocol input
     */
    public final Transaction.Input toProtocolInput() {
        Transaction.Input i;

        i = new Transaction.Input();
        i.providerHash = this.providerHash;
        i.providerIndex = this.providerIndex;
        i.publicKey = this.publicKey;
        i.signature = this.signature;
        return i;
    }

    /**
     * Returns a hash code for this transaction input
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() {
        // Needs a non-null providerHash.
        return providerHash.hashCode() + providerIndex;
    }

    /**
     * Compares for equality with another object
     *
     * @param o the object to compare with this one
     * @return true if o represents an identical input, or false if it does not
     */
    @Override
    public final boolean equals(Object o) {
        NodeTransactionInput i;

        if (o == null) return false;
        if (o.getClass() != this.getClass())
            return false;
        else {
            i = (NodeTransactionInput) o;

            // Equality ignores the key and the signature. Inputs spending the same output are
            // equal whoever signed them.
            if (!i.providerHash.equals(this.providerHash)) return false;
            if (i.providerIndex != this.providerIndex) return false;
        }
        return true;
    }

    /**
     * Returns a string version of the <code>NodeTransactionInput</code>.
     *
     * @return the string
     */
    @Override
    public final String toString() {
        return "<-" + providerHash + ":" + providerIndex;
    }

}
