package com.allavo.cryptcoin.protocol;

/**
 * This is sent upon connecting to another node.
 */
public class ConnectMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;

	/** The version string. */
	public final String version;
	
	/** The connection nonce. */
	public final long nonce;
	
	public ConnectMessage(String version, long nonce)
	{
		this.version = version;
		this.nonce = nonce;
	}

}
