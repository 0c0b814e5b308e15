/*
 * Shows the node's peers as a two-column Swing table of address and version, read through an
 * AddressTableModel that uses this table's lists. The constructor fills the lists before setModel,
 * sets column widths, then registers a TableRefreshListener with the node.
 */
package com.allavo.cryptcoin.node;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table of peer addresses and versions.
 */
final class AddressTable extends JTable {

    List addresses;
    List columnNames;

    ExplorerNode node;

    private List columnWidths;

    /**
     * Constructs an <code>AddressTable</code>.
     *
     * @param node the node
     */
    public AddressTable(ExplorerNode node) {

        super();

        this.node = node;
        addresses = node.getPeers();

        columnNames = Arrays.asList(new String[]{"Address", "Version"});

        columnWidths = Arrays.asList(new Integer[]{new Integer(300), new Integer(300)});

        setModel(new AddressTableModel(this));

        TableColumnModel cm = getColumnModel();
        // Widths are set after setModel, since the columns come from the model's column count.
        for (int i = 0; i < columnWidths.size(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setPreferredWidth(((Integer) columnWidths.get(i)).intValue());
        }

        node.addListener(new TableRefreshListener(this));
    }
}
