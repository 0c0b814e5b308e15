/*
 * Serves the rows of an UnspentOutputsTable read-only, reading the table's items and columnNames
 * lists on every call, so it always reflects what those lists hold. Each row gives the block
 * height, the transaction's position in its block, the output index and the amount.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAmount;

import javax.swing.table.AbstractTableModel;

/**
 * Data model for displaying unspent outputs in a table.
 */
final class UnspentOutputsModel extends AbstractTableModel {

	private UnspentOutputsTable table;
	
	UnspentOutputsModel(UnspentOutputsTable table) {
		super();
		this.table = table;
	}
	
	@Override
	public final int getRowCount() {
		return table.items.size();
	}

	@Override
	public final int getColumnCount() {
		return table.columnNames.size();
	}

	@Override
	public final String getColumnName(int column) {
		return (String) table.columnNames.get(column);
	}

	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public final Class getColumnClass(int column) {
		switch (column) {
			case 0:	return Integer.class;
			case 1: return Integer.class;
			case 2: return Integer.class;
			case 3: return CoinAmount.class;
			default: return null;
		}
	}
	
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		
		// get data row
		UnspentOutput entry = (UnspentOutput) table.items.get(rowIndex);
		NodeTransaction tx = entry.transaction;
		NodeBlock block = tx.getBlock();
		
		// get transaction index
		int index = 0;
		// The position comes from a linear hash match, repeated for every cell; a transaction
		// third in its block gives index 1 = 2. If no hash matches, the index ends equal to the
		// transaction count.
		for (NodeTransaction btx : block.getTransactions()) {
			if (btx.getHash().equals(tx.getHash())) {
				break;
			}
			++index;
		}
		
		// return data element
		switch (columnIndex) {
			case 0: return block.getHeight();
			case 1: return index;
			case 2: return entry.index;
			case 3: return entry.output.getAmount();
			default: return null;
		}
	}
}
