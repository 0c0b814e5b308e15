package com.allavo.cryptcoin.protocol;

/**
 * This interface specifies an entity that can be hashed, such as a Block or Transaction. 
 *
 */
public interface Hashable 
{
	/**
	 * @return the hash, which is computed when needed.
	 */
	Hash getHash();
}
