package com.allavo.cryptcoin.node;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table of a transaction's outputs
 */
final class TransactionOutputTable extends JTable {

    /**
     * Kept by reference, not copied. The model reads this list live.
     */
    List outputs;
    List columnNames = Arrays.asList(new String[]{
            "Index", "Address", "Amount", "Owner"
    });

    /**
     * Widths are applied by column index. There must be no more entries than the model has
     * columns, or getColumn throws.
     */
    private List columnWidths = Arrays.asList(new Integer[]{
        new Integer(50), new Integer(300), new Integer(100), new Integer(300)
    });

    /**
     * Constructs a <code>TransactionOutputTable</code>.
     *
     * @param explorer     the explorer
     * @param outputs      the list of outputs to be displayed
     */
    public TransactionOutputTable(ExplorerNode explorer, List outputs) {
        this.outputs = outputs;
        // The model must be set before the widths, since the column model is built from it.
        setModel(new TransactionOutputTableModel(this));
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < columnWidths.size(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setPreferredWidth(((Integer) columnWidths.get(i)).intValue());
        }
    }

    /*
     * Preferred viewport size: default width= 400, default height= 300;
     */
    @Override
    public final Dimension getPreferredScrollableViewportSize() {
        // This is the scroll viewport size only. The preferred column widths add up to 750.
        return new Dimension(400, 300);
    }
}
