/*
 * Runs a node that also shows what it sees in a Swing window with eight tabs. main sets the log
 * mask, takes an optional block file name from the first argument, and constructs the node. The
 * constructor runs the Node constructor, then builds each tab as a table in a vertically scrolling
 * pane. The block-related tables register themselves as chain listeners while they are
 * constructed, so later chain events reach them on their own. The frame is shown only after every
 * tab exists.
 */
package com.allavo.cryptcoin.node;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Cryptcoin node which displays the data it sees
 * in a simple GUI.
 */
public class ExplorerNode extends Node {
	
	/**
	 * Detail windows such as BlockFrame centre themselves over this frame.
	 */
	JFrame frame;
	
	private ExplorerNode(int appVersion, String blockFileName) {
		
		// The Node constructor finishes before any table is built, and the tables below call
		// getBlockTree and addListener during their own construction.
		super(1, blockFileName);
		
		frame = new JFrame("Cryptcoin Explorer");
		// Closing the window ends the whole JVM, node included.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Lets the platform choose where the window opens.
		frame.setLocationByPlatform(true);
		
		Container pane = frame.getContentPane();
		pane.setLayout(new BorderLayout());
		
		JTabbedPane tabPane = new JTabbedPane();
		pane.add(tabPane);
		
		// Main Chain
		MainChainTable chainTable = new MainChainTable(this);
		// Each table scrolls vertically only, so its columns are fitted to the tab's width.
		JScrollPane chainScroller = new JScrollPane(chainTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Main Chain", chainScroller);
		
		// Forks
		ForkTable forksTable = new ForkTable(this, getBlockTree());
		JScrollPane forksScroller = new JScrollPane(forksTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Forks", forksScroller);
		
		// Blocks
		BlockTable blocksTable = new BlockTable(this, getBlockTree());
		JScrollPane blocksScroller = new JScrollPane(blocksTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Blocks", blocksScroller);
		
		// Pending Transactions
		PendingTransactionTable pendingTable = new PendingTransactionTable(this);
		JScrollPane pendingScroller = new JScrollPane(pendingTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Pending Transactions", pendingScroller);
		
		// Confirmed Transactions
		ConfirmedTransactionTable confirmedTable = new ConfirmedTransactionTable(this, getBlockTree());
		JScrollPane confirmedScroller = new JScrollPane(confirmedTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Confirmed Transactions", confirmedScroller);
		
		// Unspent Amounts
		AddressBalanceTable addressesTable = new AddressBalanceTable(this, getBlockTree());
		JScrollPane addressesScroller = new JScrollPane(addressesTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Unspent Amounts", addressesScroller);
		
		// Peers
		AddressTable addrTable = new AddressTable(this);
		JScrollPane addrScroller = new JScrollPane(addrTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Peers", addrScroller);
		
		// Address Cache
		PeerTable peersTable = new PeerTable(this);
		JScrollPane peerScroller = new JScrollPane(peersTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tabPane.add("Address Cache", peerScroller);
		
		// Display it
		frame.setSize(700, 400);
		frame.setVisible(true);
	}
	
	// ------------------------------------------------------------------------
	
	public static void main(String[] args) {
		
		// Restricts logging to the ERROR mask before the node starts.
		Log.setLogMask(Log.ERROR);
		
		// Stays null when no argument is given, and is passed on to Node as is.
		String blockFileName = null;
		
		// Get the block log file name
		if (args.length != 0) {
			blockFileName = args[0];
		}
		
		// The constructor builds and shows the window. main then returns while the window keeps
		// the program running.
		new ExplorerNode(1, blockFileName);
	}
}
