package com.allavo.cryptcoin.protocol;

/**
 * This message is sent back to a peer as a response to the PingMessage.
 */
public class PongMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;
}
