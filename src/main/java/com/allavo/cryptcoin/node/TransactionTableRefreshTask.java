package com.allavo.cryptcoin.node;

/**
 * GUI task called back in the AWT thread to do thread-safe updating of
 * table data and GUI simultaneously.
 */
final class TransactionTableRefreshTask implements Runnable
{
    private TransactionTableChangeListener listener;

    TransactionTableRefreshTask(TransactionTableChangeListener listener)
    {
        this.listener = listener;
    }

    public final void run()
    {
        // The list is swapped before revalidate and repaint, so the row count and cells read the
        // new list.
        listener.table.transactions = listener.table.node.getBlockTree().getTransactions();
        listener.table.revalidate();
        listener.table.repaint();
    }
}
