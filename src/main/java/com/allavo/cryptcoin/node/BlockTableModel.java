/*
 * Read-only model that reads BlockTable's shared maps directly instead of keeping its own copy. It
 * shows each block's hash, height and time.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Timestamp;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

final class BlockTableModel extends AbstractTableModel {
	
	private BlockTable table;
	
	BlockTableModel(BlockTable table) {
		this.table = table;
	}

	@Override
	public final int getRowCount() {
		// The row count comes from blocksByHash, not blocksByRow, so it stays current even while
		// the row index is stale.
		return table.blocksByHash.size();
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
		// Lazy rebuild: it walks the TreeMap values in key order and numbers them from 0. For
		// example, hashes "a1", "b2" and "c3" become rows 0, 1 and 2.
		if (!table.valid) {
			table.blocksByRow.clear();
			int i = 0;
			for (Object obj : table.blocksByHash.values()) {
				table.blocksByRow.put(i++, obj);
			}
			table.valid = true;
		}
		NodeBlock block = (NodeBlock)table.blocksByRow.get(row);
		switch (col) {
		case 0: // Hash
			return block.getHash();
		case 1: // Height
			// A block without a block tree gets an empty Height cell instead of having its height
			// read.
			return block.getBlockTree()!= null ? block.getHeight() : null;
		case 2: // Timestamp
			// Formats the timestamp with Date.toString in the local time zone.
			return new Date(block.getTimestamp().getTime()).toString();
		default:
			return null;
		}
	}
}
