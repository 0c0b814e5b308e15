package com.allavo.cryptcoin.protocol;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This represents a network address (IP address and port) that can be connected to .
 * 
 */
public class NetworkAddress implements Serializable
{
	private static final long serialVersionUID = 201308051020L;
	
	/** The number of milliseconds to wait for connect. */
	private static final int CONNECT_TIMEOUT = 30000;
	
	/** The IP address. */
	private InetAddress address;
	
	/** The port. */
	private int port;
	
	/**
	 * Creates a NetworkAddress with the given host name and port.
	 * @param hostname the host name, which is resolved immediately.
	 * @param port the port number.
	 * @throws UnknownHostException if the name cannot be resolved.
	 */
	public NetworkAddress(String hostname, int port) throws UnknownHostException
	{
		this(InetAddress.getByName(hostname), port);
	}
	
	/**
	 * Creates a NetworkAddress with the InetAddress and port.
	 * @param address the address.
	 * @param port the port number.
	 */
	public NetworkAddress(InetAddress address, int port)
	{
		this.port = port;
		this.address = address;
	}
	
	/**
	 * @return the IP address.
	 */
	public InetAddress getInetAddress()
	{
		return address;
	}
	
	/**
	 * @return the port number.
	 */
	public int getPort()
	{
		return port;
	}
	
	/**
	 * Creates a blocking Socket connection, with predetermined timeout.
	 * @return the connected Socket.
	 * @throws IOException if the connection fails.
	 */
	public Socket connect() throws IOException
	{
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
		return s;
	}
	
	@Override
	public int hashCode() 
	{
		return 31*address.hashCode() + port;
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
		NetworkAddress other = (NetworkAddress)obj;
		return address.equals(other.address) && port == other.port;
	}

	@Override
	public String toString() 
	{
		return address + ":" + port;
	}
	
}
