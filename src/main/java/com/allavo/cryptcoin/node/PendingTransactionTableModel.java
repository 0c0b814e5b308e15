/*
 * Adapts PendingTransactionTable's transaction list into three read-only columns: hash, number of
 * inputs and number of outputs. It reads the table's fields on each call, so a list swapped in by
 * the refresh task is picked up without a new model.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a list of transactions.
 */
final class PendingTransactionTableModel extends AbstractTableModel
{
    private PendingTransactionTable table;

    PendingTransactionTableModel(PendingTransactionTable table)
    {
        super();
        this.table = table;
    }

    public final int getRowCount()
    {
        // Reads the field each time, so a replaced list takes effect on the next repaint.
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
     * Integer for the count columns makes JTable's default renderer right-align them as numbers.
     */
    public final Class getColumnClass(int column)
    {
        if (column == 0)
        {
            return Hash.class;
        }
        else if (column == 1)
        {
            return Integer.class;
        }
        else if (column == 2)
        {
            return Integer.class;
        }
        return null;
    }

    public final Object getValueAt(int row, int column)
    {
        // The row maps straight to the list position, so display order is the list's order.
        NodeTransaction transaction = (NodeTransaction)table.transactions.get(row);

        if (column == 0)
        {
            return transaction.getHash();
        }
        else if (column == 1)
        {
            // Autoboxed to Integer to match getColumnClass.
            return transaction.getInputs().size();
        }
        else if (column == 2)
        {
            return transaction.getOutputs().size();
        }
        return null;
    }
}
