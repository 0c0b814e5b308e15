package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This interface is used to pass output stream data to Hash.create()
 * for hash computation. 
 *
 */
public interface HashDataSource 
{
	void supplyData(ObjectOutputStream out) throws IOException;
}
