package com.allavo.cryptcoin.protocol;

/**
 * This is used as a response to the ConnectMessage.
 * It carries the protocol version.
 * 
 */
public class ConnectAckMessage extends Message
{
	private static final long serialVersionUID = 201309161324L;

	/** The version string. */
	public final String version;
	
	public ConnectAckMessage(String version)
	{
		this.version = version;
	}
}
