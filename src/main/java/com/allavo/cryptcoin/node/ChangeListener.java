package com.allavo.cryptcoin.node;

/**
 * Notify listener of a generic node status change.
 */
public interface ChangeListener
{
    /**
     * TransactionPool calls this on its own calling thread after each change.
     */
    public void onChange();
}
