package com.allavo.cryptcoin.protocol;

/**
 * This is used to request data, such as Transactions and Blocks.
 */
public class GetDataMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;
	
	/** This is the set of items that are being requested. */
	public final InventoryItem[] items;
	
	public GetDataMessage(InventoryItem[] items)
	{
		this.items = items;
	}
}
