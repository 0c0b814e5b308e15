/*
 * Opens a 600 by 300 window titled with the transaction hash, placed over the node's main frame,
 * holding a TransactionPanel with the transaction's inputs and outputs.
 */
package com.allavo.cryptcoin.node;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Frame for viewing a transaction.
 */
final class TransactionFrame extends JFrame
{
    public TransactionFrame(ExplorerNode node, NodeTransaction transaction)
    {
        super("Transaction " + transaction.getHash());
        setSize(600, 300);
        // Centers the window over the node's frame.
        setLocationRelativeTo(node.frame);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new TransactionPanel(node, transaction));
    }
}
