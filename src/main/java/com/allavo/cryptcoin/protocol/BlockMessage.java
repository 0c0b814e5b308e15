package com.allavo.cryptcoin.protocol;

/**
 * This message is used to broadcast new Blocks.
 * 
 */
public class BlockMessage extends Message 
{
	private static final long serialVersionUID = 201308051020L;

	/** The newly created Block. */
	public final Block block;
	
	public BlockMessage(Block block)
	{
		this.block = block;
	}
	
}
