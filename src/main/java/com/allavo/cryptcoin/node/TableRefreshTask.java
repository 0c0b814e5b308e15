package com.allavo.cryptcoin.node;

/**
 * GUI task called back in the AWT thread to do thread-safe updating of
 * table data and GUI simultaneously.
 */
final class TableRefreshTask implements Runnable
{
    private TableRefreshListener listener;

    TableRefreshTask(TableRefreshListener listener)
    {
        this.listener = listener;
    }

    public final void run()
    {
        // On the event thread, the whole address list is replaced with the node's current peers
        // before relayout and repaint.
        listener.owner.addresses = listener.owner.node.getPeers();
        listener.owner.revalidate();
        listener.owner.repaint();
    }
}
