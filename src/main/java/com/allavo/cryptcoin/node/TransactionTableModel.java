/*
 * Read-only model that maps each entry of TransactionTable's inputs to a row. It follows each
 * input back to its providing transaction and block.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import javax.swing.table.AbstractTableModel;

final class TransactionTableModel extends AbstractTableModel {
	
	private TransactionTable table;
	
	TransactionTableModel(TransactionTable table) {
		this.table = table;
	}

	@Override
	public final int getRowCount() {
		// Row count equals the number of inputs.
		return table.inputs.size();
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
		case 0: return Integer.class;
		case 1: return Hash.class;
		case 2: return Integer.class;
		case 3: return Integer.class;
		default: return null;
		}
	}
	
	@Override
	public final Object getValueAt(int row, int col) {
		NodeTransactionInput input = (NodeTransactionInput)table.inputs.get(row);
		// The previous transaction may be null, so the block is derived null-safely and every
		// column can still be answered.
		NodeTransaction tran = input.getPreviousTransaction();
		NodeBlock block = tran==null ? null : tran.getBlock();
		switch (col) {
		case 0: // Index
			// The Index column is the row number itself, which is the input's position in the
			// list.
			return row;
		case 1: // Transaction
			return input.getProviderHash();
		case 2: // Output
			return input.getProviderIndex();
		case 3: // Block
			// The height is shown only when the providing transaction is known, has a block, and
			// that block has a block tree; otherwise the cell is empty.
			return (block == null || block.getBlockTree() == null) ? 
				null : block.getHeight();
		default:
			return null;
		}
	}
}
