/*
 * Read-only model over ConfirmedTransactionTable's shared maps. Each row shows a transaction's
 * hash, the height of the block holding it, and its position within that block.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import javax.swing.table.AbstractTableModel;

final class ConfirmedTransactionTableModel extends AbstractTableModel {
	
	private ConfirmedTransactionTable table;
	
	ConfirmedTransactionTableModel(ConfirmedTransactionTable table) {
		this.table = table;
	}

	@Override
	public final int getRowCount() {
		// The row count comes from transactionsByHash, so it is current even while the row index
		// is stale.
		return table.transactionsByHash.size();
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
		case 2: return Integer.class;
		default: return null;
		}
	}
	
	@Override
	public final Object getValueAt(int row, int col) {
		// Lazy rebuild: numbers the TreeMap values 0, 1, 2… in hash order, then marks the index
		// valid.
		if (!table.valid) {
			table.rowToTransaction.clear();
			int i = 0;
			for (Object obj : table.transactionsByHash.values()) {
				table.rowToTransaction.put(i++, obj);
			}
			table.valid = true;
		}
		NodeTransaction trans = (NodeTransaction)table.rowToTransaction.get(row);
		switch (col) {
		case 0: // Hash
			return trans.getHash();
		case 1: // Block
			// Empty when the transaction has no block.
			return trans.getBlock() != null ? trans.getBlock().getHeight() : null;
		case 2: // Index
			// Scans the block's transactions in order and compares hashes with equals. For
			// example, a match on the third transaction returns 2. It returns null when there is
			// no block or no match, and each cell costs one pass over the block's transactions.
			NodeBlock block = trans.getBlock();
			if (block == null) {
				return null;
			}
			else {
				int i = 0;
				for (NodeTransaction t : block.getTransactions()) {
					if (trans.getHash().equals(t.getHash())) {
						return i;
					}
					i++;
				}
				return null;
			}
		default:
			return null;
		}
	}
}
