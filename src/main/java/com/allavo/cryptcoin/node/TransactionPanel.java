package com.allavo.cryptcoin.node;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel for viewing a transaction.
 */
final class TransactionPanel extends JPanel
{
    private NodeTransaction transaction;
    private ExplorerNode node;

    public TransactionPanel(ExplorerNode node, NodeTransaction transaction)
    {
        super();
        this.node = node;
        this.transaction = transaction;

        // Inputs and outputs are stacked vertically inside a single column panel.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        removeAll();
        JPanel columnPanel = new JPanel();
        columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));
        add(columnPanel);

        columnPanel.add(new JTextField("Inputs"));
        // Inputs are shown by TransactionTable and outputs by TransactionOutputTable, each under
        // a text-field label. Horizontal scrolling is off, so the tables fit the panel's width.
        columnPanel.add(new JScrollPane(new TransactionTable(this.node, this.transaction.getInputs()),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        columnPanel.add(new JTextField("Outputs"));
        columnPanel.add(new JScrollPane(new TransactionOutputTable(this.node, this.transaction.getOutputs()),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
    }
}
