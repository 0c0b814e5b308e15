/*
 * Lists the tips of the block tree, highest first. The list is built by sortedBlocks at
 * construction. Each blockAdded queues a ForkRefreshRunnable on the Swing event thread, which
 * replaces blocks with a freshly sorted list and repaints. ForkTableModel and
 * ForkSelectionListener both index into blocks by row number.
 */
package com.allavo.cryptcoin.node;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class ForkTable extends JTable implements ChainListener {
	
	// Order MUST match the column cases in ForkTableModel
	List columnNames = Arrays.asList("Head", "Height", "Timestamp");
	private List columnWidths = Arrays.asList(500, 100, 300);
	
	ExplorerNode explorer;
	/**
	 * Replaced as a whole on each refresh rather than edited in place. The list from Arrays.asList
	 * has a fixed size.
	 */
	List blocks;
	
	// ------------------------------------------------------------------------
	
	public ForkTable(ExplorerNode explorer, BlockChain blockTree) {
		
		super();
		this.explorer = explorer;
		// explorer must be assigned first, because sortedBlocks reads the tree through it. The
		// list must exist before the model asks for a row count.
		this.blocks = sortedBlocks();
		
		// Set up the table model
		TableModel model = new ForkTableModel(this);
		setModel(model);
		
		// Single selection mode only
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.addListSelectionListener(new ForkSelectionListener(this));
		
		// Set preferred column widths
		for (int i=0; i<columnWidths.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth((Integer)columnWidths.get(i));
		}
		
		// Register the table as a ChainListener
		blockTree.addListener(this);
	}
	
	/**
	 * Copies the tips into an array and sorts it by descending height. For example, tips at
	 * heights 5, 9 and 7 come out as 9, 7, 5. Arrays.sort on objects is stable, so tips of equal
	 * height keep the order getTips gave them.
	 */
	final List sortedBlocks() {
		List tipsSet = explorer.getBlockTree().getTips();
		NodeBlock[] blocksArray = (NodeBlock[])tipsSet.toArray(new NodeBlock[]{});
		Comparator comparator = new HeightComparator(this);
		Arrays.sort(blocksArray, comparator);
		return Arrays.asList(blocksArray);
	}
	
	// ------------------------------------------------------------------------
	// JTable overrides
	// ------------------------------------------------------------------------
	
	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		return new Dimension(400, 300);
	}
	
	// ------------------------------------------------------------------------
	// ChainListener implementation
	// ------------------------------------------------------------------------

	@Override
	public final void blockAdded(NodeBlock block) {
		// Rebuilds the whole tip list on every added block, whether or not the tips changed.
		SwingUtilities.invokeLater(new ForkRefreshRunnable(this));
	}

	/**
	 * Main-chain switches leave the set of tips unchanged, so only blockAdded triggers a refresh.
	 */
	@Override
	public final void chainChanged(List removedBlocks, List addedBlocks) {
		// Do nothing
	}
}
