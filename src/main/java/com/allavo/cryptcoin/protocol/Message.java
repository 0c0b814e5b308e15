package com.allavo.cryptcoin.protocol;

import java.io.Serializable;

/**
 * This is the base class of all network messages.
 */
public class Message implements Serializable
{
	private static final long serialVersionUID = 201308051020L;
}
