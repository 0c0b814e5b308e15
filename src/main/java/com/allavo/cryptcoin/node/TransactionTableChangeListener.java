package com.allavo.cryptcoin.node;

import javax.swing.SwingUtilities;

/**
 * Change listener for table refresh.
 */
final class TransactionTableChangeListener implements ChangeListener
{
    /**
     * Package-visible for the refresh task. This listener only schedules work, so table state is
     * changed on the event dispatch thread.
     */
    final PendingTransactionTable table;

    TransactionTableChangeListener(PendingTransactionTable table)
    {
        this.table = table;
    }

    /**
     * Listener action - repaint the table in the AWT thread.
     */
    public final void onChange()
    {
        // Have the event dispatch thread invoke the update task to update the
        // GUI.
        SwingUtilities.invokeLater(new TransactionTableRefreshTask(this));
    }
}
