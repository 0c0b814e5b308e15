package com.allavo.cryptcoin.protocol;

import java.io.Serializable;

/**
 * This represents an item in the peer's inventory.
 */
public class InventoryItem implements Serializable
{
	private static final long serialVersionUID = 201308051020L;

	public static final int BLOCK_TYPE = 1;
	public static final int TRANSACTION_TYPE = 2;
	
	/** The type of hash (block or transaction). */
	public final int type;
	
	/** A hash of the block or transaction. */
	public final Hash hash;
	
	public InventoryItem(int type, Hash hash)
	{
		this.type = type;
		this.hash = hash;
	}
}
