/*
 * Opens a 600 by 300 window titled with the address and centred on the explorer node's frame. It
 * holds a vertically scrolling table of the given outputs; horizontal scrolling is off.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Displays a list of outputs associated with an address.
 */
final class UnspentOutputsFrame extends JFrame {

	public UnspentOutputsFrame(ExplorerNode node, CoinAddress address, List outputs) {
		super("Unspent outputs: " + address);
        setSize(600, 300);
        setLocationRelativeTo(node.frame);
        getContentPane().add(new JScrollPane(new UnspentOutputsTable(node, outputs), 
        		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
        		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
	}
}
