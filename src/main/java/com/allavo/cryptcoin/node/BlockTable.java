/*
 * Lists every block reported to it, one row per block hash, sorted by the hash's string form.
 * blockAdded arrives from the chain and queues a BlockAddRunnable on the Swing event thread. That
 * runnable puts the block into blocksByHash and clears valid. BlockTableModel and
 * BlockTableSelectionListener rebuild the row map blocksByRow from blocksByHash whenever valid is
 * false, so row n is the n-th block in hash order.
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

final class BlockTable extends JTable implements ChainListener {

	// Order MUST match the column cases in BlockTableModel
	List columnNames = Arrays.asList("Hash", "Height", "Timestamp");
	/**
	 * Preferred pixel widths, applied by position, so they must stay in the same count and order
	 * as columnNames.
	 */
	private List columnWidths = Arrays.asList(500, 100, 300);
	
	ExplorerNode explorer;
	/**
	 * Keyed by the hash's string form. TreeMap keeps the keys sorted, which fixes the row order,
	 * and a block added again with the same hash replaces the earlier entry.
	 */
	TreeMap blocksByHash;
	Map blocksByRow;
	/**
	 * False means blocksByRow no longer matches blocksByHash and must be rebuilt before a row
	 * number is looked up.
	 */
	boolean valid;
	
	// ------------------------------------------------------------------------
	
	public BlockTable(ExplorerNode explorer, BlockChain blockTree) {
		
		super();
		this.explorer = explorer;
		this.blocksByHash = new TreeMap();
		this.blocksByRow = new HashMap();
		
		// Set up the table model
		TableModel model = new BlockTableModel(this);
		// JTable creates its columns from the model here, so the model must be set before the
		// width loop below reads getColumnModel.
		setModel(model);
		
		// Single selection mode only
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Custom selection listener
		ListSelectionModel selectionModel = getSelectionModel();
		// Clicking a row opens that block's details and then clears the selection.
		selectionModel.addListSelectionListener(new BlockTableSelectionListener(this));
		
		// Set preferred column widths
		for (int i=0; i<columnWidths.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth((Integer)columnWidths.get(i));
		}
		
		// Registers last, so the table is fully set up before any blockAdded callback can reach
		// it.
		blockTree.addListener(this);
	}

	// ------------------------------------------------------------------------
	// JTable overrides
	// ------------------------------------------------------------------------
	
	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		// Fixed viewport size, independent of the summed column widths.
		return new Dimension(400, 300);
	}
	
	// ------------------------------------------------------------------------
	// ChainListener interface
	// ------------------------------------------------------------------------

	@Override
	public final void blockAdded(NodeBlock block) {
		// Defers the map change to the Swing event thread, because the model and painting read
		// blocksByHash there.
		SwingUtilities.invokeLater(new BlockAddRunnable(this, block));
	}
	
	/**
	 * Main-chain changes are ignored; this table only grows as blocks are added.
	 */
	@Override
	public final void chainChanged(List removedBlocks, List addedBlocks) {
	}
}
