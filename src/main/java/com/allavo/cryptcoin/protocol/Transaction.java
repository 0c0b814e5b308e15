package com.allavo.cryptcoin.protocol;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * A Transaction is a transfer of CryptCoins (CC) from one CoinAddress to another.
 * 
 * Each input is digitally signed by signing the transaction hash with
 * the private key of the input's owner.
 */
public class Transaction implements Hashable, Serializable
{
	private static final long serialVersionUID = 201308051020L;

	/**
	 * This specifies an input to a Transaction.
	 */
	public static class Input implements Serializable
	{
		private static final long serialVersionUID = 201308051020L;
		
		/** This is the PublicKey used to verify the input's signature. */
		public PublicKey publicKey;
		
		/** This is the digital signature of a transaction, as a signed hash. */
		public Signature signature;

		/** This points to a Transaction. */
		public Hash providerHash;
		
		/** This indexes to the Output in a Transaction. */
		public int providerIndex;
	}
	
	/**
	 * This specifies an output transfer of a Transaction.
	 */
	public static class Output implements Serializable
	{
		private static final long serialVersionUID = 201308051020L;
		
		/** This is the amount to transfer. */
		public CoinAmount amount;
		
		/** This is a CoinAddress that will receive the amount. */
		public CoinAddress address;
	}
	
	/** An array of inputs to this Transaction. */
	public Input []inputs;
	
	/** An array of outgoing amounts. */
	public Output []outputs;
	
	/** The transaction hash, computed when needed. */
	protected transient Hash hash;
	
	@Override
	public Hash getHash()
	{
		if (hash == null)
			computeHash();
		return hash;
	}
	
	/**
	 * Computes the transaction hash.
	 */
	protected void computeHash()
	{
		hash = Hash.create(new TransactionHashSource(this));
	}
	
	/**
	 * Sets the digital signatures of the Transaction inputs by signing the transaction hash.
	 * @param keys the private keys for the inputs; an input with a null key is left unsigned.
	 */
	public void signInputs(PrivateKey []keys)
	{
		if (keys.length != inputs.length)
			throw new IllegalArgumentException("Wrong number of keys");
		Hash hash = getHash();
		for (int k = 0; k < inputs.length; ++k) {
			Input i = inputs[k];
			PrivateKey privateKey = keys[k];
			try {
				if (privateKey != null) {
					Parameters prms = Parameters.getInstance();
					java.security.Signature sig = java.security.Signature.getInstance(prms.SIGNATURE_ALGORITHM);
					sig.initSign(privateKey);
					sig.update(hash.getBytes());
					i.signature = new Signature(sig.sign());
				}
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (SignatureException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Verifies the digital signatures of the Transaction inputs.
	 * @return true if valid, else false.
	 */
	public boolean verifyInputSignatures()
	{
		Hash hash = getHash();
		for (int k = 0; k < inputs.length; ++k) {
			Input i = inputs[k];
			PublicKey publicKey = i.publicKey;
			try {
				Parameters prms = Parameters.getInstance();
				java.security.Signature sig = java.security.Signature.getInstance(prms.SIGNATURE_ALGORITHM);
				sig.initVerify(publicKey);
				sig.update(hash.getBytes());
				if (i.signature == null || !sig.verify(i.signature.getBytes()))
					return false;
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (SignatureException e) {
				return false;
			} catch (InvalidKeyException e) {
				return false;
			}			
		}
		return true;
	}
}
