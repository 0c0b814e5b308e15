/*
 * Adapts TransactionListTable's list into four read-only columns: the row's position, the hash and
 * the counts of inputs and outputs. It reads the table's fields on each call.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a list of transactions.
 */
final class TransactionListTableModel extends AbstractTableModel
{
    private TransactionListTable table;

    TransactionListTableModel(TransactionListTable table)
    {
        super();
        this.table = table;
    }

    public final int getRowCount()
    {
        // Reads the live list, so the count follows any change to that list.
        return table.transactions.size();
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
     * Any column index outside 0 to 3 gives null.
     */
    public final Class getColumnClass(int column)
    {
        if (column == 0)
        {
            return Integer.class;
        }
        else if (column == 1)
        {
            return Hash.class;
        }
        else if (column == 2)
        {
            return Integer.class;
        }
        else if (column == 3)
        {
            return Integer.class;
        }
        return null;
    }

    public final Object getValueAt(int row, int column)
    {
        NodeTransaction transaction = (NodeTransaction)table.transactions.get(row);

        if (column == 0)
        {
            // The index column is the zero-based row number, so the first transaction shows 0.
            return row;
        }
        else if (column == 1)
        {
            return transaction.getHash();
        }
        else if (column == 2)
        {
            // Autoboxed to Integer to match getColumnClass.
            return transaction.getInputs().size();
        }
        else if (column == 3)
        {
            return transaction.getOutputs().size();
        }
        return null;
    }
}
