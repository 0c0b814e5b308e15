package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Index of transactions for lookup when validating.
 */
public final class TransactionIndex implements ChainListener
{
    /**
     * Maps a transaction hash to a list with one slot per output. A slot holds a transaction while
     * that output is unspent and null once it is spent. An entry is removed when every slot is
     * null.
     */
    private final Map outputsByTransaction = new HashMap();

    /**
     * Registers with the chain so the index follows its reorganizations.
     */
    public TransactionIndex(BlockChain chain)
    {
        chain.addListener(this);
    }

    /**
     * Marks the outputs spent by this transaction's inputs, then adds all of its own outputs as
     * unspent.
     */
    private void indexTransaction(NodeTransaction transaction)
    {
        for (NodeTransactionInput input : transaction.inputs)
        {
            ArrayList list = (ArrayList)outputsByTransaction.get(input.getProviderHash());

            if (list == null)
            {
                Log.log(Log.ERROR, "Unknown transaction output spent in validated transaction");
                continue;
            }

            // Ensure list is as large as it should be
            for (int i = list.size(); i <= input.getProviderIndex(); i++)
                list.add(null);

            // Earlier steps pad the list with nulls so any index can be set. For example, index 3
            // on a list of size 1 adds nulls at 1, 2 and 3. A null marks the output as spent.
            list.set(input.getProviderIndex(), null);

            // Check if all outputs from this transaction are spent.
            boolean spent = true;
            // The scan stops at the first unspent slot.
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) != null)
                {
                    spent = false;
                    break;
                }

            // If so, remove from index.
            if (spent)
                outputsByTransaction.remove(input.getProviderHash());
        }

        // Index new transaction
        ArrayList list = (ArrayList)outputsByTransaction.get(transaction.getHash());
        if (list != null)
            Log.log(Log.ERROR, "Adding Transaction already in index: " + transaction.getHash());
        // Every slot starts as the transaction itself, so a transaction with 3 outputs gets [tx,
        // tx, tx].
        list = new ArrayList();
        for (int i = 0; i < transaction.outputs.length; i++)
            list.add(transaction);
        outputsByTransaction.put(transaction.getHash(), list);
    }

    @Override
    public final void blockAdded(NodeBlock block)
    {
        // Skip it, as the chain changed event will cover it.
    }

    /**
     * Update transaction index as a (possibly multi-block) reorganization has
     * run.
     */
    @Override
    public final void chainChanged(List removed, List added)
    {
        // Remove the outputs of the removed blocks from the index, and mark
        // the outputs they spent as unspent again.
        // Note we walk the transactions of each removed block in opposite
        // order, so spending within a block is undone in reverse.
        for (ListIterator i = removed.listIterator(); i.hasNext();)
        {
            NodeBlock block = (NodeBlock)i.next();
            List transactions = block.getTransactions();
            // The iterator starts past the last element, so previous() yields the block's last
            // transaction first.
            for (ListIterator j = transactions.listIterator(transactions.size()); j.hasPrevious();)
            {
                NodeTransaction transaction = (NodeTransaction)j.previous();

                // Remove outputs
                outputsByTransaction.remove(transaction.getHash());

                // Restore the outputs spent by its inputs
                for (NodeTransactionInput input : transaction.inputs)
                {
                    ArrayList list = (ArrayList)outputsByTransaction.get(input.getProviderHash());
                    if (list == null)
                    {
                        list = new ArrayList();
                        // A provider whose entry was removed as fully spent gets a fresh list
                        // here.
                        outputsByTransaction.put(input.getProviderHash(), list);
                    }

                    // Ensure list is as large as it should be
                    for (int k = list.size(); k <= input.getProviderIndex(); k++)
                        list.add(null);

                    // Putting back the provider recorded on the input makes that output unspent
                    // again.
                    list.set(input.getProviderIndex(), input.getPreviousTransaction());
                }
            }
        }

        // Index the transactions of the added blocks: mark their inputs
        // spent and add their outputs.
        for (Iterator i = added.iterator(); i.hasNext();)
        {
            // Added blocks and their transactions are indexed in list order, so an output created
            // earlier in the batch is indexed before a later transaction spends it.
            NodeBlock block = (NodeBlock)i.next();
            for (NodeTransaction transaction : block.getTransactions())
                indexTransaction(transaction);
        }
    }

    /**
     * Find an unspent transaction output from the chain.
     * @param provider Hash of the unspent transaction containing the output
     * we are after.
     * @param providerIndex The index of the output we want within the
     * referenced transaction.
     */
    public final NodeTransaction getTransaction(Hash provider, int providerIndex)
    {
        // Returns null for an unknown hash, an index past the list's end, or a spent output.
        ArrayList list = (ArrayList)outputsByTransaction.get(provider);
        if (list == null)
            return null;

        if (providerIndex >= list.size())
            return null;

        NodeTransaction transaction = (NodeTransaction)list.get(providerIndex);
        if (transaction == null)
            return null;

        // A slot must hold the transaction whose hash was asked for. Anything else means the index
        // is inconsistent, and this throws.
        if (!provider.equals(transaction.getHash()))
            throw new RuntimeException("Wrong provider in transaction index: "
                + transaction.getHash() + " should be " + provider);

        return transaction;
    }

    /**
     * Lists each indexed transaction with the spent or unspent state of each of its outputs.
     */
    public final String toString()
    {
        String out = "";
        for (Iterator i = outputsByTransaction.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            out += "Transaction: " + entry.getKey() + "\n";
            int count = 0;
            for (Iterator j = ((ArrayList)entry.getValue()).iterator(); j.hasNext();)
            {
                NodeTransaction transaction = (NodeTransaction)j.next();
                out += "\t" + count + ": "
                    + ((transaction == null) ? "spent" : "unspent")
                    + ((transaction != null) ? " (" + transaction.getHash() + ")" : "")
                    + "\n";

                count++;
            }
        }
        return out;
    }
}
