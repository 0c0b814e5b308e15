package com.allavo.cryptcoin.node;

import javax.swing.SwingUtilities;

final class PeerTableListener implements Callback {
   final PeerTable table;
   
   /**
    * Create a new PeerTableListener.
    */
   PeerTableListener(PeerTable table) {
      this.table = table;
   }
   
   /**
    * Fire a view update when notified.
    */
   public final void execute() {
      // May be called off the event thread, so the table update is deferred to it.
      SwingUtilities.invokeLater(new PeerTableRefresher(this));
   }
}
