/*
 * Displays a caller-supplied list of transactions with position, hash, input count and output
 * count. Unlike the pending table, it registers no change listener, so its contents change only if
 * the given list does. Clicking a row opens a TransactionFrame through
 * TransactionListSelectionListener.
 */
package com.allavo.cryptcoin.node;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table of a list of transactions.
 */
final class TransactionListTable extends JTable
{
    List transactions;
    List columnNames = Arrays.asList(new String[]
    {
        "Index", "Hash", "Inputs", "Outputs"
    });
    private List columnWidths = Arrays.asList(new Integer[]
    {
        50, 400, 50, 50
    });
    ExplorerNode node;

    public TransactionListTable(ExplorerNode node, List transactions)
    {
        super();
        this.node = node;
        // The list is kept by reference and not copied.
        this.transactions = transactions;

        setModel(new TransactionListTableModel(this));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel rowSelectionModel = getSelectionModel();
        rowSelectionModel.addListSelectionListener(new TransactionListSelectionListener(this));

        // Widths are matched by index to columnNames, and the model must already be set.
        for (int i = 0; i < columnWidths.size(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            column.setPreferredWidth(((Integer)columnWidths.get(i)).intValue());
        }
    }
}
