/*
 * Adapts AddressBalanceTable's fields into three read-only columns: address, amount and owner. It
 * reads the table's fields on every call and keeps no copy. Row count comes from balances, but row
 * contents come from sortedAddresses, so both must hold the same addresses.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by the address balances of the block chain.
 */
final class AddressBalanceTableModel extends AbstractTableModel
{
    private AddressBalanceTable table;

    AddressBalanceTableModel(AddressBalanceTable table)
    {
        super();
        this.table = table;
    }

    public final int getRowCount()
    {
        // Counts balance entries, not sortedAddresses, so the two must be kept in step.
        return table.balances.keySet().size();
    }

    public final int getColumnCount()
    {
        return table.columnNames.size();
    }

    public final String getColumnName(int column)
    {
        return (String)table.columnNames.get(column);
    }

    public final boolean isCellEditable(int row, int column)
    {
        // No cells are directly editable.
        return false;
    }

    /**
     * Column classes let JTable choose a renderer, and any other column index gives null.
     */
    public final Class getColumnClass(int column)
    {
        if (column == 0)
        {
            return CoinAddress.class;
        }
        else if (column == 1)
        {
            return CoinAmount.class;
        }
        else if (column == 2)
        {
            return String.class;
        }
        return null;
    }

    public final Object getValueAt(int row, int column)
    {
        // Row indexes into the sorted list, and the amount is looked up fresh from balances.
        CoinAddress address = (CoinAddress)table.sortedAddresses.get(row);
        CoinAmount amount = table.balances.get(address);

        if (column == 0)
        {
            return address;
        }
        else if (column == 1)
        {
            return amount;
        }
        else if (column == 2)
        {
            // The owner column is taken from the address object itself.
            return address.getOwnerID();
        }
        return null;
    }
}
