package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Pool of pending transactions.
 */
public final class TransactionPool implements ChainListener
{
    /**
     * Maps a hash to a transaction that passed full validation with every provider found.
     */
    private final Map pendingTransactions = new HashMap();
    /**
     * Maps a provider hash to the set of output indexes spent by pending transactions. Used to
     * refuse a second pending spend of the same output.
     */
    private final Map spentInputs = new HashMap();
    /**
     * Maps a hash to a transaction with at least one provider missing from the chain or itself
     * orphaned.
     */
    private final Map orphanTransactions = new HashMap();
    /**
     * Ordered by OrphanExpiry.compareTo, so the head is the earliest expiration.
     */
    private final PriorityQueue orphanExpiry = new PriorityQueue();
    private final BlockChain chain;
    /**
     * Guarded by synchronizing on the list itself.
     */
    private List listeners = new ArrayList();

    public TransactionPool(BlockChain chain)
    {
        this.chain = chain;
        chain.addListener(this);
    }

    public final void addListener(ChangeListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are called in registration order while the lock on the list is held.
     */
    private void notifyListeners()
    {
        synchronized (listeners)
        {
            for (Iterator i = listeners.iterator(); i.hasNext();)
            {
                ChangeListener listener = (ChangeListener)i.next();

                listener.onChange();
            }
        }
    }

    /**
     * Returns null when the transaction is accepted as pending or orphan, otherwise the rejection
     * reason. Checks run in order: basic validation, coinbase, duplicate, pending double-spend,
     * then provider lookup.
     */
    public final String addTransaction(NodeTransaction transaction)
    {
        String reason = transaction.validate(false);
        if (reason != null)
        {
            Log.log(256, "Rejecting invalid transaction ("
                + transaction.getHash() + "): " + reason);
            return reason;
        }

        if (transaction instanceof CoinbaseNode)
        {
            // reject coinbase transactions
            Log.log(256, "Rejecting coinbase transaction ("
                + transaction.getHash() + ")");
            return "Cannot add coinbase transaction";
        }

        if (pendingTransactions.containsKey(transaction.getHash())
            || orphanTransactions.containsKey(transaction.getHash()))
        {
            Log.log(256, "Rejecting transaction already in pool ("
                + transaction.getHash() + ")");
            return "Transaction already in pool";
        }

        // Check for attempted double-spends of pending transactions
        for (Iterator i = transaction.getInputs().iterator(); i.hasNext();)
        {
            NodeTransactionInput input = (NodeTransactionInput)i.next();

            // Search for this transaction in set of already-spent transactions
            Set set = (Set)spentInputs.get(input.getProviderHash());
            if (set == null)
                continue;

            // The provider index is autoboxed to Integer, matching the entries added in
            // indexSpentInputs.
            if (set.contains(input.getProviderIndex()))
            {
                Log.log(256, "Rejecting transaction ("
                    + transaction.getHash() + ") that spends input also spent "
                    + "by already pending transaction");
                return "Spends input also spent by already pending transaction";
            }
        }

        boolean orphan = false;

        // Find input providers in the chain. Any that are not found, or whose
        // provider is itself an orphan, make this transaction an orphan.
        for (Iterator i = transaction.getInputs().iterator(); i.hasNext();)
        {
            // We end up with an orphan either if PH is itself in the orphan
            // set or if we can't find PH in the chain.
            NodeTransactionInput input = (NodeTransactionInput)i.next();

            // Find provider for the input and save a pointer to it.
            Hash ph = input.getProviderHash();
            // Every input gets its provider attached, even a null one, before full validation.
            NodeTransaction providerTransaction = chain.findOutput(ph,
                input.getProviderIndex());
            input.setPreviousTransaction(providerTransaction);

            // If an orphan or not in chain, we have an orphan.
            if ((orphanTransactions.containsKey(ph)) || (providerTransaction == null))
                orphan = true;
        }

        if (!orphan)
        {
            // Transaction has (in theory) all providers; validate it
            // completely.
            NodeBlock currentTopBlock = chain.getBestBlock();
            // A placeholder block on top of the current best block, one height above it. For
            // example, best height 100 gives 101.
            NodeBlock nextBlock = new NodeBlock(currentTopBlock.getHash(), null);
            nextBlock.setHeight(currentTopBlock.getHeight() + 1);

            // Assign temporary block to transaction so it can validate itself
            // in the current context.
            transaction.setBlock(nextBlock);

            // Validate transaction.
            reason = transaction.validate(true);
            if (reason != null)
            {
                Log.log(256, "Rejecting invalid transaction ("
                    + transaction.getHash() + "): " + reason);
                return reason;
            }

            Log.log(256, "Add pending transaction: "
                + transaction.getHash());
            // Only fully validated transactions enter pending and spentInputs.
            pendingTransactions.put(transaction.getHash(), transaction);
            indexSpentInputs(transaction);
        }
        else
        {
            // At least one input couldn't be found; add the transaction to the
            // orphan set.
            Log.log(256, "Add orphan transaction: "
                + transaction.getHash());
            orphanTransactions.put(transaction.getHash(), transaction);
            // Orphans expire 60000 ms, one minute, after they arrive.
            orphanExpiry.add(new OrphanExpiry(transaction,
                new Date(new Date().getTime() + 60000L)));
        }

        // Expire orphan transactions
        Date now = new Date();
        // Expiry runs only when a transaction is accepted. It stops at the first unexpired entry
        // because the queue is ordered by expiration.
        for (OrphanExpiry oe = (OrphanExpiry)orphanExpiry.peek();
            ((oe != null) && (now.after(oe.expiration)));
            oe = (OrphanExpiry)orphanExpiry.peek())
        {
            orphanExpiry.poll();
            Hash hash = oe.transaction.getHash();
            Log.log(256, "Expire orphan transaction: " + hash);
            orphanTransactions.remove(hash);
        }

        notifyListeners();

        return null;
    }

    /**
     * Removes the transaction from both the pending and orphan maps and frees the output indexes
     * it spent. Empty sets stay in spentInputs. Listeners are notified even if the transaction was
     * not in the pool.
     */
    private void removeTransaction(NodeTransaction transaction)
    {
        pendingTransactions.remove(transaction.getHash());

        for (Iterator i = transaction.getInputs().iterator(); i.hasNext();)
        {
            NodeTransactionInput input = (NodeTransactionInput)i.next();
            Set set = (Set)spentInputs.get(input.getProviderHash());
            if (set != null)
                set.remove(input.getProviderIndex());
        }
        orphanTransactions.remove(transaction.getHash());

        notifyListeners();
    }

    public final List getPendingTransactions()
    {
        // A snapshot. Later pool changes do not appear in the returned list.
        return Collections.unmodifiableList(new ArrayList(pendingTransactions.values()));
    }

    /**
     * Pending transactions are checked before orphans.
     */
    public final NodeTransaction getTransaction(Hash hash)
    {
        NodeTransaction retval = null;
        retval = (NodeTransaction)pendingTransactions.get(hash);
        if (retval == null)
            retval = (NodeTransaction)orphanTransactions.get(hash);
        return retval;
    }

    private void indexSpentInputs(NodeTransaction transaction)
    {
        for (Iterator j = transaction.getInputs().iterator(); j.hasNext();)
        {
            NodeTransactionInput input = (NodeTransactionInput)j.next();
            Set set = (Set)spentInputs.get(input.getProviderHash());
            if (set == null)
            {
                set = new HashSet();
                spentInputs.put(input.getProviderHash(), set);
            }
            set.add(input.getProviderIndex());
        }
    }

    /**
     * Remove pending transactions that are in a block that was just added.
     */
    public final void blockAdded(NodeBlock block)
    {
        // Remove transactions and their spent inputs.
        for (Iterator j = block.getTransactions().iterator(); j.hasNext();)
        {
            NodeTransaction transaction = (NodeTransaction)j.next();
            removeTransaction(transaction);
        }
    }

    /**
     * Add removed transactions back in if possible, and remove transactions
     * in added blocks from the pool.
     */
    public final void chainChanged(List removed, List added)
    {
        // Add removed transactions back in, if possible.
        for (Iterator i = removed.iterator(); i.hasNext();)
        {
            NodeBlock block = (NodeBlock)i.next();
            for (Iterator j = block.getTransactions().iterator(); j.hasNext();)
            {
                NodeTransaction transaction = (NodeTransaction)j.next();
                // Coinbase transactions are skipped because addTransaction would reject them.
                if (transaction instanceof CoinbaseNode)
                    continue;

                // Rebuild transaction from base transaction to strip off
                // precomputed input providers, etc.
                NodeTransaction newTransaction
                    = new NodeTransaction(transaction.toTransaction());

                // The re-add may end as pending, orphan or rejected. Its reason is discarded.
                addTransaction(newTransaction);
            }
        }

        // Remove transactions in added blocks from pool.
        for (Iterator i = added.iterator(); i.hasNext();)
        {
            // This runs after the re-adds, so a transaction present in both a removed and an added
            // block ends up out of the pool.
            NodeBlock block = (NodeBlock)i.next();
            for (Iterator j = block.getTransactions().iterator(); j.hasNext();)
            {
                NodeTransaction transaction = (NodeTransaction)j.next();
                removeTransaction(transaction);
            }
        }
    }

    /**
     * Return a formatted list of transactions as a debugging aid.
     */
    public final String toString()
    {
        // Pending transactions are listed first, then orphans, one hash per line.
        String out = "";

        // Pending transactions.
        out = "Pending transactions:\n";
        for (Iterator i = pendingTransactions.values().iterator(); i.hasNext();)
        {
            NodeTransaction transaction = (NodeTransaction)i.next();
            out += "\t" + transaction.getHash() + "\n";
        }

        // Orphan transactions.
        out += "Orphan transactions:\n";
        for (Iterator i = orphanTransactions.values().iterator(); i.hasNext();)
        {
            NodeTransaction transaction = (NodeTransaction)i.next();
            out += "\t" + transaction.getHash() + "\n";
        }

        return out;
    }
}
