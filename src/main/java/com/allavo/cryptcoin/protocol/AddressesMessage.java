package com.allavo.cryptcoin.protocol;

import java.io.Serializable;

/**
 * This is sent in response to a GetAddressesMessage.
 * 
 */
public class AddressesMessage extends Message
{
	private static final long serialVersionUID = 201310071107L;

	/**
	 * This is an address item in the message body.
	 */
	static public class Item implements Serializable
	{
		private static final long serialVersionUID = 201310071107L;
		
		/** The network address. */
		public final NetworkAddress address;
		
		/** The corresponding timestamp. */
		public final Timestamp timestamp;
		
		public Item(NetworkAddress address, Timestamp timestamp)
		{
			this.address = address;
			this.timestamp = timestamp;
		}
	}
	
	/** The addresses. */
	public final Item[] items;
	
	public AddressesMessage(Item[] items)
	{
		this.items = items;
	}

}
