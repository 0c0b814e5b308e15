/*
 * Lists the node's pending transactions by hash, input count and output count. Clicking a row
 * opens a TransactionFrame through TransactionTableSelectionListener. When the block tree reports
 * a change, TransactionTableChangeListener queues a task that replaces the transactions field on
 * the event dispatch thread and repaints the table.
 */
package com.allavo.cryptcoin.node;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table of pending transactions.
 */
final class PendingTransactionTable extends JTable
{
    List transactions;
    List columnNames;
    private List columnWidths;
    ExplorerNode node;

    public PendingTransactionTable(ExplorerNode node)
    {
        super();
        this.node = node;
        // Captured once here; later updates come from the refresh task replacing this field.
        transactions = node.getBlockTree().getTransactions();

        columnNames = Arrays.asList(new String[]
        {
            "Hash", "Inputs", "Outputs"
        });

        columnWidths = Arrays.asList(new Integer[]
        {
            400, 50, 50
        });

        // The model is set before widths because the table's columns are created from the model's
        // columns.
        setModel(new PendingTransactionTableModel(this));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel rowSelectionModel = getSelectionModel();
        rowSelectionModel.addListSelectionListener(new TransactionTableSelectionListener(this));

        // Widths are matched by index to columnNames.
        for (int i = 0; i < columnWidths.size(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            column.setPreferredWidth(((Integer)columnWidths.get(i)).intValue());
        }

        // Listen for changes so we can update the table.
        node.getBlockTree().addTransactionListener(new TransactionTableChangeListener(this));
    }
}
