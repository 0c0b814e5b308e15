/*
 * Wraps one new Transaction as a serializable Message for sending to a peer, with the transaction
 * fixed at construction.
 */
package com.allavo.cryptcoin.protocol;

/**
 * This is used for new Transactions.
 *
 */
public class TransactionMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;

	public final Transaction transaction;
	
	public TransactionMessage(Transaction transaction)
	{
		this.transaction = transaction;
	}
}
