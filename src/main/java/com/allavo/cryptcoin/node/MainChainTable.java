/*
 * Shows main-chain blocks with their height, time and creator. blocks starts empty and is read by
 * MainChainTableModel by row number. Each chainChanged hands the removed and added blocks to a
 * ListRefresher run later on the Swing event thread. Row clicks go to TransactionRowListener.
 */
package com.allavo.cryptcoin.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class MainChainTable extends JTable implements ChainListener {
	
	List columnNames = Arrays.asList("Height", "Timestamp", "Creator");
	private List columnWidths = Arrays.asList(75, 200, 400);
	
	ExplorerNode explorer;
	/**
	 * Starts empty, so the table shows no rows until this list is filled.
	 */
	List blocks = new ArrayList();
	
	public MainChainTable(ExplorerNode explorer) {
		
		super();
		
		this.explorer = explorer;
		
		// Set up the table model
		TableModel model = new MainChainTableModel(this);
		setModel(model);
		
		// Single selection mode only
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Custom selection listener
		ListSelectionModel selectionModel = getSelectionModel();
		// Row clicks are handled by TransactionRowListener.
		selectionModel.addListSelectionListener(new TransactionRowListener(this));
		
		// Set preferred column widths
		for (int i=0; i<columnWidths.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth((Integer)columnWidths.get(i));
		}
		
		// explorer is assigned above before it is used here, and registering last keeps callbacks
		// away from a half-built table.
		explorer.getBlockTree().addListener(this);
	}
	
	// ------------------------------------------------------------------------
	// ChainListener Interface
	// ------------------------------------------------------------------------
	
	@Override
	public final void blockAdded(NodeBlock block) {
	}

	/**
	 * Called when blocks are added to or removed from the chain.
	 */
	@Override
	public synchronized final void chainChanged(List removedBlocks, List addedBlocks) {
		// synchronized only serialises the calls that queue the work. The list itself changes
		// later, on the event thread.
		SwingUtilities.invokeLater(new ListRefresher(this, removedBlocks, addedBlocks));
	}
}
