package com.allavo.cryptcoin.protocol;

/**
 * Announces items in the sender's inventory to the other peer.
 *
 */
public class InventoryMessage extends Message 
{
	private static final long serialVersionUID = 201308051020L;

	/** The items in the message. */
	public final InventoryItem[] items;
	
	public InventoryMessage(InventoryItem[] items)
	{
		this.items = items;
	}
}
