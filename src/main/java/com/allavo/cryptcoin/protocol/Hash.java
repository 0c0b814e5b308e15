package com.allavo.cryptcoin.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * This class encapsulates a hash value. It also computes hashes.
 * 
 * A hash is computed by digesting the supplied data with a first algorithm
 * and then digesting that result with a second algorithm.
 */
public class Hash implements Serializable
{
	private static final long serialVersionUID = 201308051020L;

	/* Output digits in hexadecimal. */
	private char[] hextab = {'0', '1', '2', '3', '4', '5', '6', '7', 
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/* The hash bytes. */
	private byte []bytes;

	/**
	 * Creates a Hash from the raw hash bytes.
	 * @param bytes the hash bytes.
	 */
	public Hash(byte []bytes)
	{
		this.bytes = bytes.clone();
	}
	
	/**
	 * Creates a Hash from a hex string. Useful for constant hashes.
	 * @param hexHash the hash in hexadecimal.
	 */
	public Hash(String hexHash)
	{
		if ((hexHash.length() & 1) != 0)
			throw new IllegalArgumentException("Even-length string required");
		bytes = new byte[hexHash.length() >> 1];
		for (int i = 0; i < bytes.length; ++i) {
			bytes[i] = (byte)((Character.digit(hexHash.charAt(2*i), 16) << 4)
					| Character.digit(hexHash.charAt(2*i+1), 16));
		}
	}
	
	/**
	 * Computes a hash from the supplied data source.
	 * @param source The HashDataSource used to supply data for computation.
	 * @param longDigAlgo An algorithm name for MessageDigest.
	 * @param shortDigAlgo An algorithm name for MessageDigest.
	 * @return The computed hash. 
	 */
	public static Hash create(HashDataSource source, String longDigAlgo, String shortDigAlgo)
	{
		try {
			MessageDigest dig1 = MessageDigest.getInstance(longDigAlgo);
			ObjectOutputStream out = new ObjectOutputStream(
					new DigestOutputStream(new ByteArrayOutputStream(), dig1));
			source.supplyData(out);
			out.close();

			byte[] res1 = dig1.digest();
			MessageDigest dig2 = MessageDigest.getInstance(shortDigAlgo);
			byte[] res2 = dig2.digest(res1);

			return new Hash(res2);
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Computes a hash from the supplied data source, using the long digest
	 * algorithm from Parameters for both passes. 
	 * @param source The HashDataSource used to supply data for computation.
	 * @return The computed hash. 
	 */	public static Hash create(HashDataSource source)
	{
	Parameters p = Parameters.getInstance();
	return create(source, p.LONG_DIGEST_ALGORITHM, p.LONG_DIGEST_ALGORITHM);
}

	/**
	 * @return the hash bytes.
	 */
	public byte []getBytes()
	{
		return bytes.clone();
	}
	
	/**
	 * @return the number of leading zeros, in bits.
	 */
	public int numZeroes()
	{
		int count = 0;
		for (byte b: bytes) {
			if (b != 0) {
				for (int i = 0x80; i != 0; i >>= 1) {
					if ((b & i) != 0)
						return count;
					++count;
				}
			}
			else {
				count += 8;
			}
		}
		return count;
	}
	
	@Override
	public int hashCode()
	{
		int ci = 0;
		for (int k = 0; k < 4 && k < bytes.length; ++k)
			ci = (ci << 8) + (bytes[k] & 0xFF);
		return ci;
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
		Hash other = (Hash)obj;
		return Arrays.equals(bytes, other.bytes);
	}

	@Override
	public String toString()
	{
		StringBuilder res = new StringBuilder();
		for (byte b: bytes) {
			res.append(hextab[(b & 0xF0) >> 4]);
			res.append(hextab[b & 0xF]);
		}
		return res.toString();
	}

}
