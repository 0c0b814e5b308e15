/*
 * Shows one row per address with a non-zero balance, built from the chain's transaction outputs.
 * updateBalance keeps the balances map and the per-address output lists, and sortAddresses
 * rebuilds the row order that the model reads by index. Chain reorganizations are passed to
 * ChainReorgTask on the event dispatch thread, while single added blocks are ignored. The model
 * reads these fields directly, so sortedAddresses has to be rebuilt after balances change or the
 * row count and row contents disagree.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Table of addresses used in a block chain.
 */
final class AddressBalanceTable extends JTable implements ChainListener
{
    /**
     * An address is removed once its balance returns to zero, so every key here is a row.
     */
    Map<CoinAddress, CoinAmount> balances;
    /**
     * Outputs credited to each address and not yet debited; an address is dropped when its list
     * empties.
     */
    Map<CoinAddress, List<UnspentOutput>> entriesByAddress;
    /**
     * Row order for the model, replaced as a whole by sortAddresses using BalanceComparator.
     */
    List sortedAddresses; // List of CoinAddress
    List columnNames = Arrays.asList(new String[]
    {
        "Coin Address", "Amount", "Owner"
    });
    /**
     * Preferred pixel widths, matched by index to columnNames.
     */
    private List columnWidths = Arrays.asList(new Integer[]
    {
        250, 100, 350
    });
    ExplorerNode node;

    public AddressBalanceTable(ExplorerNode node, BlockChain chain)
    {
        super();
        this.node = node;

        balances = new HashMap();
        entriesByAddress = new HashMap();
        sortedAddresses = new ArrayList();

        setModel(new AddressBalanceTableModel(this));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel rowSelectionModel = getSelectionModel();
        rowSelectionModel.addListSelectionListener(new AddressSelectionListener(this));

        // Assumes columnWidths has no more entries than the model has columns, or getColumn
        // throws.
        for (int i = 0; i < columnWidths.size(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            column.setPreferredWidth(((Integer)columnWidths.get(i)).intValue());
        }

        chain.addListener(this);
    }

    public final Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension(400, 300);
    }

    public final void blockAdded(NodeBlock block)
    {
        // Ignore blocks being added.
    }

    /**
     * Chain re-org run; update the table in the event dispatch thread.
     */
    public final void chainChanged(List removed, List added)
    {
        // The chain may call this from another thread, so the update is queued to run on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new ChainReorgTask(this, removed, added));
    }

    /**
     * Credit or debit the balance of the output's address, and record or
     * forget the output for that address.
     */
    void updateBalance(NodeTransaction transaction, int index, NodeTransactionOutput output, boolean credit)
    {
        CoinAddress address = output.getAddress();
        // An address not yet in the map starts from zero.
        CoinAmount amount = balances.get(address);
        if (amount == null)
            amount = new CoinAmount(0L);

        // Example: a balance of 50 and an output of 20 give 70 on credit and 30 on debit; debiting
        // 50 from 50 gives ZERO and the address is removed.
        CoinAmount newAmount = credit ? amount.creditBy(output.getAmount()) : amount.debitBy(output.getAmount());
        if (newAmount.equals(CoinAmount.ZERO))
            balances.remove(address);
        else
            balances.put(address, newAmount);

        List list = entriesByAddress.get(address);
        if (list == null)
        {
            list = new LinkedList();
            entriesByAddress.put(address, list);
        }

        // A debit removes the first entry equal to a new UnspentOutput, so it depends on
        // UnspentOutput equality matching the entry added on credit.
        if (credit)
            list.add(new UnspentOutput(transaction, index, output));
        else
            list.remove(new UnspentOutput(transaction, index, output));

        if (list.size() == 0)
            entriesByAddress.remove(address);
    }

    /**
     * Rebuild the sorted list of addresses from the balances.
     */
    void sortAddresses()
    {
        Set set = balances.keySet();
        CoinAddress[] addresses = (CoinAddress[])set.toArray(new CoinAddress[set.size()]);
        Arrays.sort(addresses, new BalanceComparator(this));
        // Arrays.asList returns a fixed-size list view of the sorted array.
        sortedAddresses = Arrays.asList(addresses);
    }
}
