/*
 * Read-only model over ForkTable's blocks list, one row per tip showing its hash, height and time.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Timestamp;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

final class ForkTableModel extends AbstractTableModel {
	
	private ForkTable table;
	
	ForkTableModel(ForkTable table) {
		this.table = table;
	}

	@Override
	public final int getRowCount() {
		// The row count follows whichever list ForkTable currently holds, so it changes when the
		// list is replaced.
		return table.blocks.size();
	}

	@Override
	public final int getColumnCount() {
		return table.columnNames.size();
	}

	@Override
	public final String getColumnName(int col) {
		return (String)table.columnNames.get(col);
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		return false;
	}
	
	@Override
	public final Class getColumnClass(int col) {
		switch (col) {
		case 0: return Hash.class;
		case 1: return Integer.class;
		case 2: return Timestamp.class;
		default: return null;
		}
	}
	
	@Override
	public final Object getValueAt(int row, int col) {
		// Row n is the n-th entry of the height-sorted tips list.
		NodeBlock block = (NodeBlock)table.blocks.get(row);
		switch (col) {
		case 0: // Hash
			return block.getHash();
		case 1: // Height
			return block.getHeight();
		case 2: // Timestamp
			// Formats the timestamp with Date.toString in the local time zone.
			return new Date(block.getTimestamp().getTime()).toString();
		default:
			return null;
		}
	}
}
