package com.allavo.cryptcoin.protocol;

/**
 * This is used to request a list of addresses from another node.  
 * The reply is an AddressesMessage.
 */
public class GetAddressesMessage extends Message
{
	private static final long serialVersionUID = 201308051020L;
}
