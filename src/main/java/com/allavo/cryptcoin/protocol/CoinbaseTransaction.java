package com.allavo.cryptcoin.protocol;

/**
 * A transaction that outputs freshly created CoinAmount as a block creation reward.
 * It has its own computeHash() method.
 */
public class CoinbaseTransaction extends Transaction 
{
	private static final long serialVersionUID = 201308051020L;

	/** An arbitrary number. */
	public long nonce;
	
	@Override
	protected void computeHash() 
	{
		hash = Hash.create(new CoinbaseHashSource(this));
	}
}
