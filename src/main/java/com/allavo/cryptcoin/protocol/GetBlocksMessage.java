package com.allavo.cryptcoin.protocol;

/**
 * This is used to request Blocks from another node.
 */
public class GetBlocksMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;

	/** The block locator hashes of the requester. */
	public final Hash []locator;

	/** This is the hash to end up at. */
	public final Hash stop;
	
	public GetBlocksMessage(Hash []locator, Hash stop)
	{
		this.locator = locator;
		this.stop = stop;
	}

}
