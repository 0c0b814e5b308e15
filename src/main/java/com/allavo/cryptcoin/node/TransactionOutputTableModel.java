package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;

import javax.swing.table.AbstractTableModel;

/**
 * A data model for a <code>JTable</code> of a transaction's outputs
 */
final class TransactionOutputTableModel extends AbstractTableModel {
    private TransactionOutputTable table;

    /**
     * Constructs a <code>TransactionOutputTableModel</code>.
     *
     * @param table the table
     */
    TransactionOutputTableModel(TransactionOutputTable table) {
        this.table = table;
    }

    /**
     * Returns the number of rows in the table
     *
     * @return the number of rows
     */
    @Override
    public final int getRowCount() {
        // The row count follows the shared list, so changes to it show on the next repaint.
        return table.outputs.size();
    }

    /**
     * Returns the number of columns in the table
     *
     * @return the number of columns
     */
    @Override
    public final int getColumnCount() {
        return table.columnNames.size();
    }

    /**
     * Returns the name of column <code>column</code>.
     */
    @Override
    public final String getColumnName(int column) {
        return (String) table.columnNames.get(column);
    }

    /**
     * Returns false (cells are not editable)
     */
    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Returns the class of column <code>column</code>.
     */
    @Override
    public final Class getColumnClass(int column) {
        // Each class must match what getValueAt returns for the column. Integer for column 0 gives
        // Swing's numeric rendering.
        switch (column) {
            case 0:
                return Integer.class;
            case 1:
                return CoinAddress.class;
            case 2:
                return CoinAmount.class;
            case 3:
                return String.class;
            default:
                // A column outside 0 to 3 has no type.
                return null;
        }
    }

    /**
     * Returns the value at <code>row</code> and <code>column</code>.
     */
    @Override
    public final Object getValueAt(int row, int column) {
        NodeTransactionOutput tout;

        tout = (NodeTransactionOutput) table.outputs.get(row);
        switch (column) {
            case 0:
                // The index is the row's position in the list, not a field of the output.
                return new Integer(row);

            case 1:
                return tout.getAddress();

            case 2:
                return tout.getAmount();

            case 3:
                // Column 3 is derived from the output's address rather than stored on the output.
                return tout.getAddress().getOwnerID();

            default:
                return null;
        }
    }

}
