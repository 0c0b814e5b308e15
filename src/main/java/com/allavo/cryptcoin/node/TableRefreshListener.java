package com.allavo.cryptcoin.node;

import javax.swing.SwingUtilities;

/**
 * Change listener for table refresh.
 */
final class TableRefreshListener implements NodeChangeListener
{
    /**
     * Package-visible so TableRefreshTask can replace the owner's address list and repaint it.
     */
    final AddressTable owner;

    TableRefreshListener(AddressTable owner)
    {
        this.owner = owner;
    }

    /**
     * Listener action - repaint the table in the AWT thread.
     */
    public final void onChanged()
    {
        // Have the event dispatch thread invoke the update task to update the
        // GUI.
        SwingUtilities.invokeLater(new TableRefreshTask(this));
    }
}
