package com.allavo.cryptcoin.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A listener for block row selections
 */
final class TransactionRowListener implements ListSelectionListener {

    /**
     * Held so the listener can read the table's explorer and its block list when a row is picked.
     */
    private MainChainTable table;

    /**
     * Constructs a <code>TransactionRowListener</code>.
     *
     * @param table the table
     */
    TransactionRowListener(MainChainTable table) {
        this.table = table;
    }

    /**
     * Called when the value of the list selection has changed. If it is not currently adjusting,
     * the selected block is shown in a frame.
     */
    @Override
    public final void valueChanged(ListSelectionEvent event) {

        // If we're in the middle of an adjustment, do nothing
        if (event.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = (ListSelectionModel) event.getSource();
        if (lsm.isSelectionEmpty()) {
            //no rows are selected
        } else {
            // With several rows selected, only the first one opens a frame.
            int selectedRow = lsm.getMinSelectionIndex();
            new BlockFrame(table.explorer, (NodeBlock) table.blocks.get(selectedRow)).setVisible(true);
            // Clearing lets the same row be clicked again. It fires one more event with an empty
            // selection, which the branch above ignores.
            lsm.clearSelection();
        }
    }
}
