/*
 * Builds a vertical form showing one block's fields, each as a label and text field in its own
 * horizontal row, with a scrollable table of the block's transactions at the bottom. The
 * constructor stores the explorer and block and then builds the layout once. Nothing rebuilds it
 * later, so the panel shows the block as it was when the panel was created.
 */
package com.allavo.cryptcoin.node;

import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

final class BlockDetailPanel extends JPanel {
	
	private ExplorerNode explorer;
	private NodeBlock block;
	
	public BlockDetailPanel(ExplorerNode explorer, NodeBlock block) {
		super();
		this.explorer = explorer;
		this.block = block;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		initComponents();
	}
	
	/**
	 * Initialize the GUI components to display the block's data.
	 */
	private void initComponents() {
		// Clears any existing children first, so a second call would replace the rows instead of
		// adding a duplicate set below them.
		removeAll();
		JComponent field;
		Box box;
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Height: "));
		// The height is read only when the block has a block tree; a block without one gets an
		// empty field instead.
		field = new JTextField(block.getBlockTree()==null ? "" : block.getHeight()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Hash: "));
		// Concatenating with "" makes a null hash show as the text "null" instead of throwing.
		field = new JTextField(block.getHash()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Previous: "));
		field = new JTextField(block.getPrevHash()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Creator: "));
		field = new JTextField(block.getCreator()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		// Copies the timestamp as epoch milliseconds into a java.util.Date, so the field shows
		// Date's default toString format in the local time zone.
		long timeMillis = block.getTimestamp().getTime();
		Date ts = new Date(timeMillis);
		box.add(new JLabel("Timestamp: "));
		field = new JTextField(String.valueOf(ts));
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Difficulty: "));
		field = new JTextField(block.getDifficulty()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Nonce: "));
		field = new JTextField(block.getNonce()+"");
		box.add(field);
		box.add(Box.createHorizontalGlue()); // Put field on left
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("Transactions: "));
		// This row holds only the label. The transaction table is added to the panel itself below
		// this row, wrapped in a scroll pane.
		box.add(Box.createHorizontalGlue()); // Put field on left
		JTable list = new TransactionListTable(explorer, block.getTransactions());
		// There is no horizontal scrollbar, so the table's columns are squeezed to fit the panel's
		// width.
		JScrollPane scroller = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroller);
	}
}
