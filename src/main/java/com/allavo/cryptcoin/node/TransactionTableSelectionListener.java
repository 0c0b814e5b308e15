/*
 * Opens a TransactionFrame for the clicked row of the pending transaction table, then clears the
 * selection.
 */
package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener for clicks on the transaction list.
 */
final class TransactionTableSelectionListener implements ListSelectionListener
{
    private PendingTransactionTable table;

    TransactionTableSelectionListener(PendingTransactionTable table)
    {
        this.table = table;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        // Ignores events while the selection is still adjusting, so one frame opens per click.
        if (e.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (!lsm.isSelectionEmpty())
        {
            int index = lsm.getMinSelectionIndex();
            // Uses the list currently held by the table, which the refresh task may have replaced
            // since the last repaint.
            NodeTransaction transaction = (NodeTransaction)table.transactions.get(index);
            new TransactionFrame(table.node, transaction).setVisible(true);
            // Clearing allows the same row to be reopened, and the follow-up event finds an empty
            // selection and does nothing.
            lsm.clearSelection();
        }
    }
}
