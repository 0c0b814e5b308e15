/*
 * Supplies a Block's creator ID, previous hash, timestamp, difficulty and nonce to Hash.create, so
 * the Block hash does not depend on its transactions.
 */
package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Used to compute a Block's hash.
 *  
 */
final class BlockHashSource implements HashDataSource 
{
	private Block block;
	
	BlockHashSource(Block block)
	{
		this.block = block;
	}
	
	@Override
	public final void supplyData(ObjectOutputStream out) throws IOException 
	{
		// The write order fixes the digest, so reordering these lines changes every Block hash.
		out.write(block.creatorID.getBytes());
		out.write(block.prevHash.getBytes());
		out.writeLong(block.timestamp.getTime());
		out.writeInt(block.difficulty);
		out.writeInt(block.nonce);
	}
}
