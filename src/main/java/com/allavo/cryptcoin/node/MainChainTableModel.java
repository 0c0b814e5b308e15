/*
 * Read-only model over MainChainTable's blocks list, one row per block showing its height, time
 * and creator.
 */
package com.allavo.cryptcoin.node;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

final class MainChainTableModel extends AbstractTableModel {
	
	private MainChainTable table;
	
	MainChainTableModel(MainChainTable table) {
		this.table = table;
	}
	
	@Override
	public final String getColumnName(int col) {
		return (String)table.columnNames.get(col);
	}
	
	// ------------------------------------------------------------------------
	// TableModel interface
	// ------------------------------------------------------------------------
	
	@Override
	public final int getRowCount() {
		// The row count follows the table's blocks list directly, with no cached index.
		return table.blocks.size();
	}

	@Override
	public final int getColumnCount() {
		return table.columnNames.size();
	}
	
	@Override
	public final boolean isCellEditable(int row, int col) {
		return false;
	}
	
	@Override
	public final Class getColumnClass(int col) {
		switch (col) {
		case 0: return Integer.class;
		case 1: return String.class;
		case 2: return String.class;
		default: return null;
		}
	}
	
	@Override
	public final Object getValueAt(int row, int col) {
		// Row n is the n-th entry of the table's blocks list.
		NodeBlock block = (NodeBlock)table.blocks.get(row);
		switch (col) {
		case 0: // Height
			return block.getHeight();
		case 1: // Timestamp
			// Formats the timestamp with Date.toString in the local time zone.
			return new Date(block.getTimestamp().getTime()).toString();
		case 2: // Creator
			// Returns the creator object itself. With a String column class, JTable draws it with
			// its toString.
			return block.getCreator();
		default:
			return null;
		}
	}
}
