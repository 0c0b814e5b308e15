/*
 * Read-only table of transaction inputs, one row per entry in inputs. Its columns are a running
 * index, the providing transaction's hash, the output index, and the providing block's height. It
 * registers no selection or chain listener, so what it shows comes only from the list it was
 * given.
 */
package com.allavo.cryptcoin.node;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class TransactionTable extends JTable {
	
	/**
	 * Held by reference; the model reads it again on every paint.
	 */
	List inputs;
	
	// Order MUST match the column cases in TransactionTableModel
	List columnNames = Arrays.asList("Index", "Transaction", "Output", "Block");
	private List columnWidths = Arrays.asList(50, 300, 50, 100);
	
	// ------------------------------------------------------------------------
	
	public TransactionTable(ExplorerNode explorer, List inputs) {
		
		super();
		
		this.inputs = inputs;
		
		// Set up the table model
		TableModel model = new TransactionTableModel(this);
		// Setting the model creates the columns that the width loop below relies on.
		setModel(model);
		
		// Set preferred column widths
		for (int i=0; i<columnWidths.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth((Integer)columnWidths.get(i));
		}
	}
	
	// ------------------------------------------------------------------------
	// JTable overrides
	// ------------------------------------------------------------------------
	
	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		// Fixed viewport size, independent of the column widths.
		return new Dimension(400, 300);
	}
}
