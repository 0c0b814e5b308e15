package com.allavo.cryptcoin.protocol;

import java.io.Serializable;

/**
 * A Block is a list of Transactions. The hash of a Block is computed from
 * its creator ID, the previous Block's hash, its timestamp, its difficulty and its nonce.
 */
public class Block implements Hashable, Serializable
{
	private static final long serialVersionUID = 201308051020L; 

	/** This is the hash of the previous Block. */
	public Hash prevHash;
	
	/** The ID of the Block's creator. */
	public String creatorID;
	
	/** The time when this Block was created. */
	public Timestamp timestamp;
	
	/** An arbitrary number. */
	public int nonce;
	
	/** This is the difficulty factor required to compute a valid Block hash. */
	public int difficulty;

	/** The list of Transactions. */
	public Transaction[] transactions;
	
	/* Use the getHash() method, which will fill this in. */
	private transient Hash hash;
	
	/**
	 * @return The hash, based on the creator's ID, the previous hash,
	 * the timestamp, the difficulty, and the nonce.
	 */
	@Override
	public Hash getHash()
	{
		if (hash == null)
			computeHash();
		return hash;
	}
	
	/**
	 * Computes the hash.
	 */
	protected void computeHash()
	{
		hash = Hash.create(new BlockHashSource(this));
	}
}
