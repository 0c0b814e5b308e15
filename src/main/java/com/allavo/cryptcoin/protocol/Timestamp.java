package com.allavo.cryptcoin.protocol;

import java.io.Serializable;
import java.util.Date;

/**
 * A point in time, in milliseconds since the epoch, as carried in messages and Blocks.
 */
public class Timestamp implements Serializable
{
	private static final long serialVersionUID = 201310071107L;

	/** The time in milliseconds since the epoch. */
	private final long time;

	/**
	 * Creates a Timestamp for the current time.
	 */
	public Timestamp()
	{
		this(System.currentTimeMillis());
	}

	/**
	 * Creates a Timestamp for the given time.
	 * @param time milliseconds since the epoch.
	 */
	public Timestamp(long time)
	{
		this.time = time;
	}

	/**
	 * @return the time in milliseconds since the epoch.
	 */
	public long getTime()
	{
		return time;
	}

	@Override
	public String toString()
	{
		return new Date(time).toString();
	}
}
