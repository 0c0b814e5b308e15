/*
 * Writes the given bytes unchanged into the digest stream, and CoinAddress appends the first four
 * bytes of the resulting hash as its checksum.
 */
package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Used to compute the checksum of a CoinAddress.
 *  
 */
final class ChecksumHashSource implements HashDataSource 
{
	private final byte []data;
	
	ChecksumHashSource(CoinAddress address, byte[] data)
	{
		this.data = data;
	}
	
	@Override
	public final void supplyData(ObjectOutputStream out) throws IOException 
	{
		out.write(data);
	}
}
