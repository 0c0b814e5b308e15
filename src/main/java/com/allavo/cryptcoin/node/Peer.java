package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.ConnectMessage;
import com.allavo.cryptcoin.protocol.Message;
import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.PingMessage;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Manages a peer interaction with a discrete node.
 */
public final class Peer implements Runnable {

    final long nonce;
    final boolean initiator;
    final Node node;
    final BlockChain chain;
    final Socket socket;
    final Parameters parameters = Parameters.getInstance();

    boolean handshakeDone;
    boolean addressesRequested;
    boolean blocksRequested;
    String version;
    private ObjectInputStream input;
    private Date nextPingTime;
    private Date timeoutTime;
    private final MessageHandler handler;
    private final MessageSender sender;
    private final List listeners;

    // the core classes that message fields use: network addresses and public keys
    private static final Set<String> CORE_CLASSES = Set.of("java.lang.Enum", "java.net.InetAddress",
            "java.net.Inet6Address", "java.security.KeyRep", "java.security.KeyRep$Type");

    public Peer(Socket socket, Node node, boolean initiator, long nonce) {
        super();

        try {

			// save socket and set timeout
			this.socket = socket;
			socket.setSoTimeout(10000);

			this.node = node;
			this.initiator = initiator;
			this.nonce = nonce;

			this.chain = node.getBlockTree();

			this.listeners = new LinkedList();
			synchronized (this.listeners) {
				this.listeners.add(node);
			}

			// initialize timestamps for timeout and next ping
            Date date = new Date();
            nextPingTime = new Date(date.getTime() + parameters.PING_INTERVAL);
            timeoutTime = new Date(date.getTime() + parameters.PEER_TIMEOUT);

            // create message handler for this peer
            handler = new MessageHandler(this);
            // create message sender for this peer
            String s = "Peer (" + (initiator ? "-->" : "<--") + socket.getInetAddress() + ":" + socket.getPort() + ")";
            sender = new MessageSender(this);
            // launch sender thread for this peer
            Thread sendThread = new Thread(sender, s + " -- sender");
            sendThread.start();
            // launch receiver thread for this peer
            Thread rcvThread = new Thread(this, s + " -- receiver");
            rcvThread.start();
        } catch (Throwable t) {
            // pass any failure, including the undeclared socket exception, to the caller
            throw sneakyThrow(t);
        }
    }

    public final NetworkAddress getNetworkAddress() {
        return new NetworkAddress(socket.getInetAddress(), socket.getPort());
    }

    public final synchronized String getVersion() {
        return version;
    }

    @Override
    public final void run() {

    	Log.log(16, "Serving peer on socket: " + socket);

    	// register with listeners
    	synchronized (listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				((PeerListener) i.next()).onPeerAdded(this);
			}
		}

		try {

			try {

				if (initiator) {
					// send connect message
					send(new ConnectMessage(Node.getVersion(), nonce));
				}

				for (;;) {
					try {

						Log.log(1024, "Wait for message, sock=" + socket);

						if (input == null) {
							input = new ObjectInputStream(socket.getInputStream()) {
								@Override
								protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
									if (!isAcceptedClass(desc.getName())) {
										throw new InvalidClassException(desc.getName(), "Class not permitted in peer message");
									}
									return super.resolveClass(desc);
								}
							};
							// messages nest under ten deep, and their arrays stay far below this bound
							input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxdepth=20;maxarray=100000"));
						}

						// read message
						Object obj = input.readObject();
						Log.log(32, "Recv: obj=" + obj + ", sock=" + socket);
						// add originating address to address manager
						if (initiator) {
							node.getAddressBook().addAddress(getNetworkAddress());
						}

						// check received message type; handle if good
						if (obj instanceof Message) {
							Message message = (Message) obj;
							// reset peer timeout
							timeoutTime = new Date(new Date().getTime() + parameters.PEER_TIMEOUT);
							// handle the message
							handler.handle(message);
						} else {
							throw new IOException("Object received is not a message");
						}
					} catch (SocketTimeoutException e) {
						Log.log(1024, "Socket timeout");
						// check for peer timeout
						Date now = new Date();
						if (now.after(timeoutTime)) {
							throw new Exception("Peer timeout");
						}
						// check for next ping interval
						if (now.after(nextPingTime)) {
							send(new PingMessage());
							nextPingTime = new Date(now.getTime() + parameters.PING_INTERVAL);
						}
					}
				}
			} catch (Exception e) {
				Log.log(-2147483632, "Peer service exception: " + e);
				if (e instanceof RuntimeException) {
					e.printStackTrace();
				}
			}
		} finally {
			Log.log(16, "Peer terminating");
			disconnect();
			// unregister with listeners
			synchronized (listeners) {
				for (Iterator i = listeners.iterator(); i.hasNext();) {
					((PeerListener) i.next()).onPeerRemoved(this);
				}
			}
		}
	}

	public final void send(Message message) {
		Log.log(1024, "Queue for sending: msg=" + message);
		sender.enqueue(message);
	}

	final void disconnect() {
		// close the socket
		try {
			socket.close();
		} catch (IOException e) {
			// no problem
		}
		// stop sending messages on this connection
		sender.cancel();
	}

	// message classes come from the coin's own packages and the few core classes their fields use
	private static boolean isAcceptedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (name.length() - i == 1) {
				return true; // array of primitives
			}
			if (name.charAt(i) == 'L' && name.endsWith(";")) {
				name = name.substring(i + 1, name.length() - 1);
			}
		}
		return name.startsWith("com.allavo.cryptcoin.") || CORE_CLASSES.contains(name);
	}

	// rethrows a throwable without requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
