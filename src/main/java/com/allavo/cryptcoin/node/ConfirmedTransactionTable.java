/*
 * Lists the transactions of the blocks reported through chainChanged, one row per transaction
 * hash, sorted by the hash's string form. Each chainChanged queues a
 * ConfirmedTransactionUpdateRunnable on the Swing event thread. It drops the transactions of
 * removed blocks, adds those of added blocks and clears valid. The model and the selection
 * listener rebuild rowToTransaction from transactionsByHash when valid is false, so row n is the
 * n-th transaction in hash order.
 */
package com.allavo.cryptcoin.node;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class ConfirmedTransactionTable extends JTable implements ChainListener {

	// Order MUST match the column cases in ConfirmedTransactionTableModel
	List columnNames = Arrays.asList("Hash", "Block", "Index");
	/**
	 * Preferred pixel widths, applied by position to match columnNames.
	 */
	private List columnWidths = Arrays.asList(500, 100, 100);
	
	ExplorerNode explorer;
	/**
	 * Keyed by the transaction hash's string form. Sorting by key fixes the row order, and a
	 * duplicate hash keeps only the last transaction put.
	 */
	TreeMap transactionsByHash;
	/**
	 * Derived cache from row number to transaction, valid only while valid is true.
	 */
	Map rowToTransaction;
	boolean valid;
	
	// ------------------------------------------------------------------------
	
	public ConfirmedTransactionTable(ExplorerNode explorer, BlockChain blockTree) {
		
		super();
		this.explorer = explorer;
		this.transactionsByHash = new TreeMap();
		this.rowToTransaction = new HashMap();
		
		// Set up the table model
		TableModel model = new ConfirmedTransactionTableModel(this);
		// Setting the model creates the columns that the width loop below relies on.
		setModel(model);
		
		// Single selection mode only
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Custom selection listener
		ListSelectionModel selectionModel = getSelectionModel();
		// Clicking a row opens that transaction in its own window.
		selectionModel.addListSelectionListener(
				new ConfirmedTransactionSelectionListener(this));
		
		// Set preferred column widths
		for (int i=0; i<columnWidths.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth((Integer)columnWidths.get(i));
		}
		
		// Registers last, so no chain callback can reach a half-built table.
		blockTree.addListener(this);
	}

	// ------------------------------------------------------------------------
	// JTable overrides
	// ------------------------------------------------------------------------
	
	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		// Fixed viewport size, independent of the column widths.
		return new Dimension(400, 300);
	}
	
	// ------------------------------------------------------------------------
	// ChainListener Interface
	// ------------------------------------------------------------------------

	@Override
	public final void blockAdded(NodeBlock block) {
	}

	/**
	 * The runnable applies removals before additions, so a transaction found in both a removed and
	 * an added block stays listed, now under the added block's transaction object.
	 */
	@Override
	public final void chainChanged(List removedBlocks, List addedBlocks) {
		SwingUtilities.invokeLater(new ConfirmedTransactionUpdateRunnable(
				this, removedBlocks, addedBlocks));
	}
}
