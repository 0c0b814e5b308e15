package com.allavo.cryptcoin.node;

final class PeerTableRefresher implements Runnable {
   // listener whose table is refreshed
   private PeerTableListener listener;
   
   /**
    * Create a refresher that is invoked on the AWT event thread.
    */
   PeerTableRefresher(PeerTableListener listener) {
      this.listener = listener;
   }
   
   /**
    * Runs on the event thread: swaps in a fresh snapshot, then lays out and repaints the table.
    */
   public final void run() {
      listener.table.peers = listener.table.explorer.getAddressBook().getAddresses(0);
      listener.table.revalidate();
      listener.table.repaint();
   }
}
