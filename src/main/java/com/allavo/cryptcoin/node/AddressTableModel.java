package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;

import javax.swing.table.AbstractTableModel;

/**
 * A data model for a <code>JTable</code> of addresses
 */
final class AddressTableModel extends AbstractTableModel {

    private AddressTable table;

    /**
     * Constructs an <code>AddressTableModel</code>.
     *
     * @param table the table
     */
    AddressTableModel(AddressTable table) {
        this.table = table;
    }

    /**
     * Returns the number of rows in the table
     *
     * @return the number of rows
     */
    @Override
    public final int getRowCount() {
        // The row count tracks the node's peer list live.
        return table.addresses.size();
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
     * Returns the name of column <code>columnIndex</code>.
     *
     * @param column the column number (0 or 1)
     * @return the name of the column
     */
    @Override
    public final String getColumnName(int column) {
        return (String) table.columnNames.get(column);
    }

    /**
     * Returns false (cells are not editable).
     *
     * @param row the row number
     * @param col the column number
     * @return false
     */
    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Returns the class of a column.
     *
     * @param column the column number (0 or 1)
     * @return NetworkAddress.class for column 0, String.class for column 1, null otherwise.
     */
    @Override
    public final Class getColumnClass(int column) {
        // The classes must stay in step with the values getValueAt returns.
        switch (column) {
            case 0:
                return NetworkAddress.class;

            case 1:
                return String.class;

            default:
                return null;
        }
    }

    /**
     * Returns the value at a row and column.
     *
     * @param row the row number
     * @param col the column number
     * @return the entry at those coordinates
     */
    @Override
    public final Object getValueAt(int row, int col) {
        Peer peer;

        // Every element of the peer list must be a Peer, or this cast throws.
        peer = (Peer) table.addresses.get(row);
        switch (col) {
            case 0:
                return peer.getNetworkAddress();

            case 1:
                // Column 1 shows the version the peer reported.
                return peer.getVersion();

            default:
                // A column other than 0 or 1 yields no value.
                return null;
        }
    }
}
