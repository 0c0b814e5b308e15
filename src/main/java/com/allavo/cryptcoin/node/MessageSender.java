package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Message;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates the state and behavior of a message queue thread.
 * Messages enqueued for sending will be sent out by the thread as
 * rapidly as possible.  This allows the owning thread to continue
 * without being blocked on outgoing queue.
 * 
 */
final class MessageSender implements Runnable {
	
	/** Peer associated with this message sender */
	private Peer peer;
	
	/** FIFO queue of messages waiting to be sent */
	private List queue;
	
	/** Thread that sends messages in the queue */
	private Thread thread;
	
	/** Output stream through which messages are sent */
	private ObjectOutputStream output;

	/**
	 * Constructs a <code>MessageSender</code> for the given peer.
	 * @param peer peer associated with this message sender
	 */
	public MessageSender(Peer peer) {
		this.peer = peer;
		this.queue = new LinkedList();
	}
	
	/**
	 * Adds a message to the queue of messages to be sent, and notifies
	 * this thread of its presence.
	 * @param message message to be sent
	 */
	public final synchronized void enqueue(Message message) {
		if (queue.size() >= 1000) {
			Log.log(-2147483632, "Send queue overrun");
			if (thread != null) {
				thread.interrupt();
			}
		} else {
			queue.add(message);
		}
		notify();
	}
	
	/**
	 * Causes the queue thread to exit as soon as it finishes sending the 
	 * message that it is currently working on.
	 */
	public final synchronized void cancel() {
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	/**
	 * Run implementation. Waits for things to be added to the queue,
	 * then sends them.  Runs until the thread is interrupted.
	 */
	public final void run() {
		Log.log(16, "Send queue thread started");
		synchronized (this) {
			thread = Thread.currentThread();
		}
		try {
			while (!Thread.interrupted()) {
				// Wait for queue to not be empty
				Message message;
				synchronized (this) {
					// Protect against spurious wakeups
					while (queue.size() == 0) {
						wait();
					}
					message = (Message)queue.remove(0);
				}
				
				// Send message
				Log.log(32, "Send: msg=" + message + "(backlog " + queue.size() + ")");
			
				if (output == null) {
					synchronized (peer) {
						output = new ObjectOutputStream(peer.socket.getOutputStream());
					}
				}
				
				output.writeObject(message);
				output.flush();
			}
		} catch (InterruptedException e) {
			Log.log(-2147483632, "Send queue thread interrupted: " + e);
		} catch (IOException e) {
			Log.log(-2147483632, "Exception sending to peer: " + e);
		}
		
		// The queue thread and the peer connection end together.
		peer.disconnect();
		
		Log.log(-2147483632, "Send queue thread terminating");
	}
	
}
