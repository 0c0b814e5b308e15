package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

final class TransactionHashSource implements HashDataSource
{
	private Transaction transaction;
	
	TransactionHashSource(Transaction transaction) { this.transaction = transaction; }

	@Override
	public final void supplyData(ObjectOutputStream out) throws IOException
	{
		// We only include the input providerHash, providerIndex, and publicKey and output 
		// amount and address values in the hash. The signature is _not_ included.

	    for (Transaction.Input input : transaction.inputs)
	    {
	        out.write(input.providerHash.getBytes());
	        out.writeInt(input.providerIndex);
	        // A null key adds no bytes and no marker, so the hash does not record its absence.
	        if (input.publicKey != null) out.write(input.publicKey.getEncoded());
	    }
	    // Outputs follow inputs in list order; any reordering changes the hash.
	    for (Transaction.Output output : transaction.outputs)
	    {
	    	out.writeLong(output.amount.longValue());
	    	out.writeBytes(output.address.toString());
	    }
	}
}
