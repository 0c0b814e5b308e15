package com.allavo.cryptcoin.protocol;

/**
 * Sent to a peer to check that the connection is still alive.
 */
public class PingMessage extends Message 
{
	private static final long serialVersionUID = 201308051020L;
}
