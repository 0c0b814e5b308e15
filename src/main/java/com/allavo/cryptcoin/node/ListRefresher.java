package com.allavo.cryptcoin.node;

import java.util.List;
import java.util.ListIterator;

/**
 * A class for updating the block list. It must run on the event thread.
 */
final class ListRefresher implements Runnable {

    /**
     * The list is read by the table on the event thread, so it may only be changed there.
     */
    private MainChainTable table;
    private final List oldItems;
    private final List newItems;

    /**
     * Constructs a <code>ListRefresher</code>.
     *
     * @param table    the table that will be refreshed by this class
     * @param oldItems the list of <code>Block</code> objects to remove
     * @param newItems the list of <code>Block</code> objects to add
     */
    ListRefresher(MainChainTable table, List oldItems, List newItems) {
        this.table = table;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Updates the list with new blocks. It must run on the event thread.
     */
    @Override
    public final void run() {
        ListIterator i;

        i = oldItems.listIterator();
        while (i.hasNext()) {
            i.next();
            // Takes oldItems.size() entries off the front of the list. This assumes the old items
            // sit at the head.
            table.blocks.remove(0);
        }
        i = newItems.listIterator();
        while (i.hasNext()) {
            // Each insert goes to index 0, so the order is reversed. For example, newItems [A, B,
            // C] leaves C, B, A at the top. Pass the oldest item first.
            table.blocks.add(0, i.next());
        }
        table.revalidate();
        table.repaint();
    }
}
