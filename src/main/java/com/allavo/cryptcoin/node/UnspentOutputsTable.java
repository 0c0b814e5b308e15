/*
 * Shows unspent outputs in four read-only columns through UnspentOutputsModel, which reads this
 * table's items and columnNames fields directly, so both must be set before setModel runs.
 */
package com.allavo.cryptcoin.node;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * Displays a tabular view of a list of unspent outputs.
 */
final class UnspentOutputsTable extends JTable {

	List items;

	List columnNames = Arrays.asList(new String[] {
			"Block", "Transaction", "Output", "Amount"
	});

	private List columnWidths = Arrays.asList(new Integer[] {
			100, 100, 100, 100
	});
	
	public UnspentOutputsTable(ExplorerNode node, List outputs) {
		super();
		this.items = outputs;
		setModel(new UnspentOutputsModel(this));

		// set column widths
		for (int i = 0; i < columnWidths.size(); i++) {
			// Widths are applied by position to the columns the model created, so this list must
			// not hold more entries than columnNames.
			getColumnModel().getColumn(i).setPreferredWidth(((Integer) columnWidths.get(i)).intValue());
		}
	}

	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		return new Dimension(400, 300);
	}
}
