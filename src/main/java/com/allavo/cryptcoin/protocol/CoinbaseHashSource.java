/*
 * Feeds a coinbase transaction's hash with its nonce, then each output's amount and address text
 * in list order, so reordering the outputs changes the hash.
 */
package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

final class CoinbaseHashSource implements HashDataSource
{
	private CoinbaseTransaction coinbaseTransaction;
	
	CoinbaseHashSource(CoinbaseTransaction transaction) { coinbaseTransaction = transaction; }

	@Override
	public final void supplyData(ObjectOutputStream out) throws IOException
	{
		// We only include the nonce and outputs in the coinbase hash.
			
	    out.writeLong(coinbaseTransaction.nonce);
	    for (Transaction.Output output : coinbaseTransaction.outputs)
	    {
	    	out.writeLong(output.amount.longValue());
	    	// writeBytes keeps only the low eight bits of each address character.
	    	out.writeBytes(output.address.toString());
	    }
	}
}
