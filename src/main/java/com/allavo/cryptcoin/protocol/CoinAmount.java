package com.allavo.cryptcoin.protocol;

import java.io.Serializable;

/**
 * Amount for crediting or debiting to or from a CoinAddress.  
 */
public class CoinAmount implements Serializable, Comparable
{
	private static final long serialVersionUID = 201308051020L;
	
	/** The amount in CC (CryptCoins). */
	private final long value;
	
	/** Represents zero CryptCoins. */
	public static final CoinAmount ZERO = new CoinAmount(0);
	
	public CoinAmount(long cryptcoins) 
	{
		this.value = cryptcoins;
	}
	
	/**
	 * @return the amount in CryptCoins.
	 */
	public long longValue()
	{
		return this.value;
	}

	/**
	 * Determines a new CoinAmount with the given amount credited to this one.
	 * @param cty the amount to credit.
	 * @return the new CoinAmount.
	 */
	public CoinAmount creditBy(CoinAmount cty) 
	{
		return new CoinAmount(this.value + cty.value); 
	}

	/**
	 * Determines a new CoinAmount with the given amount debited from this one.
	 * @param cty the amount to debit.
	 * @return the new CoinAmount.
	 */
	public CoinAmount debitBy(CoinAmount cty) 
	{
		return new CoinAmount(this.value - cty.value); 
	}
	
	@Override 
	public int hashCode()
	{
		return (int)value;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null) 
			return false;
		if (obj == this) 
			return true;
		if (obj.getClass() != getClass()) 
			return false;
		CoinAmount other = (CoinAmount)obj;
		if (value == other.value) return true;
		return false;
	}
	
	@Override
	public String toString() 
	{
		return "CC " + value;
	}

	/**
	 * Compares this with another.
	 * @param other the other CoinAmount.
	 * @return 0 if they are the same amount, -1 if this amount is less, otherwise 1. 
	 */
	public int compareTo(CoinAmount other) 
	{
		if (this.value < other.value)
			return -1;
		if (this.value > other.value)
			return 1;
		return 0;
	}

	// Passthrough to the typed version.
	@Override
	public int compareTo(Object obj) 
	{
		CoinAmount other = (CoinAmount)obj;
		return compareTo(other);
	}
	
}
