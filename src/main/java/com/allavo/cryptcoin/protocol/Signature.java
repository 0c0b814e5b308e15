package com.allavo.cryptcoin.protocol;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This encapsulates a digital signature for authenticating a Transaction Input.
 *  
 */
public class Signature implements Serializable
{
	private static final long serialVersionUID = 201308051020L;

	/* Output digits in hexadecimal. */
	private char[] hextab = {'0', '1', '2', '3', '4', '5', '6', '7', 
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/* The signature bytes. */
	private byte []bytes;

	/**
	 * Creates a Signature from the raw bytes.
	 * @param bytes the signature bytes.
	 */
	public Signature(byte []bytes)
	{
		this.bytes = bytes.clone();
	}
	
	/**
	 * @return the signature bytes.
	 */
	public byte []getBytes()
	{
		return bytes.clone();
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
		Signature other = (Signature)obj;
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
