package com.allavo.cryptcoin.node;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

final class ChainFrame extends JFrame {
   /**
    * Create a new frame to display the chain from a particular block to the start of the chain.
    */
   public ChainFrame(ExplorerNode explorer, NodeBlock tip) {
      // The tip must be non-null, since its hash forms the title. Only vertical scrolling is
      // offered.
      super("Chain " + tip.getHash());
      setSize(800, 300);
      setLocationRelativeTo(explorer.frame);
      getContentPane().add(new JScrollPane(new ChainTable(explorer, tip),
         JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
   }
}
