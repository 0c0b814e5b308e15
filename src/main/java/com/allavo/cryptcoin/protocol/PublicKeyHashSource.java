package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Used to compute the hash of a CoinAddress from a public key.
 *  
 */
final class PublicKeyHashSource implements HashDataSource 
{
	private final byte []data;
	
	PublicKeyHashSource(CoinAddress address, byte[] data)
	{
		this.data = data;
	}
	
	@Override
	public final void supplyData(ObjectOutputStream out) throws IOException 
	{
		out.write(data);
	}
}
