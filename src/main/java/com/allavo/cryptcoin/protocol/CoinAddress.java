package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;

/**
 * A destination address for CoinAmount transfer.
 * The address is the MD5 digest of the SHA-256 digest of a public key,
 * with a 4-byte checksum appended, and is shown as a Base64 string.
 * The checksum lets mistyped addresses be detected.
 */
public class CoinAddress implements Serializable
{
	private static final long serialVersionUID = 201308051020L; 
	
	/** The string version of the address, including the checksum. */
	private String address;
	
	/** The raw bytes of the address, including the checksum. */
	private transient byte[] bytes;
	
	/**
	 * This creates a CoinAddress from a public key.
	 * @param publicKey the public key having the address.
	 * @param ownerID the owner ID.
	 */
	public CoinAddress(PublicKey publicKey, String ownerID)
	{
		this.owner = ownerID;
		Parameters prms = Parameters.getInstance();		
		byte[] pubkeyBytes = publicKey.getEncoded();
		byte[] hash = Hash.create(new PublicKeyHashSource(this, pubkeyBytes), 
				prms.LONG_DIGEST_ALGORITHM, prms.SHORT_DIGEST_ALGORITHM).getBytes();
		bytes = addChecksum(hash);
		address = Base64.getEncoder().encodeToString(bytes);
	}
	
	/**
	 * Creates a CoinAddress from a string.
	 * @param addrStr The hash address string with the checksum appended.
	 * @param ownerID the owner ID.
	 * @throws IllegalArgumentException if the address checksum fails.
	 */
	public CoinAddress(String addrStr, String ownerID) 
	{
		this.owner = ownerID;
		byte[] addrBuf = Base64.getDecoder().decode(addrStr);
		byte[] checksum = addChecksum(
				Arrays.copyOfRange(addrBuf, 0, addrBuf.length - 4));
		if (!Arrays.equals(addrBuf, checksum))
			throw new IllegalArgumentException("Invalid checksum");
		bytes = addrBuf;
		address = Base64.getEncoder().encodeToString(bytes);
	}
	
	/* Executed on de-serialization. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
		in.defaultReadObject();
		byte[] addrBuf = Base64.getDecoder().decode(address);
		byte[] checksum = addChecksum(
				Arrays.copyOfRange(addrBuf, 0, addrBuf.length - 4));
		if (!Arrays.equals(addrBuf, checksum))
			throw new IllegalStateException("Invalid checksum");
		bytes = addrBuf;
		address = Base64.getEncoder().encodeToString(bytes);
	}
	
	/**
	 * Appends a checksum to the hash.
	 * @param bytes the hash bytes.
	 * @return the hash with the checksum appended.
	 */
	private byte[] addChecksum(byte[] bytes)
	{
		ChecksumHashSource src = new ChecksumHashSource(this, bytes);
		byte[] digest = Hash.create(src).getBytes();
		byte[] newHash = Arrays.copyOfRange(bytes, 0, bytes.length + 4);
		for (int i = 0; i < 4; ++i)
			newHash[bytes.length + i] = digest[i];
		return newHash;
	}
	
	/** This is the owner ID that this is created with. */
	private String owner;
	
	/**
	 * @return the owner ID.
	 */
	public String getOwnerID()
	{
		return owner;
	}
	
	@Override
	public int hashCode() 
	{
		return Arrays.hashCode(bytes);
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
		return Arrays.equals(bytes, ((CoinAddress)obj).bytes);
	}

	@Override
	public String toString() 
	{
		return Base64.getEncoder().encodeToString(bytes);
	}

}
