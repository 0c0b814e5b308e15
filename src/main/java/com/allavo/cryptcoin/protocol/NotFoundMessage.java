package com.allavo.cryptcoin.protocol;

/**
 * This message is used in reply for a GetDataMessage, if
 * no data was available.
 */
public class NotFoundMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;

	/** The items that were requested but not found. */
	public final InventoryItem[] items;
	
	public NotFoundMessage(InventoryItem []items)
	{
		this.items = items;
	}
}
