package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.AddressesMessage;
import com.allavo.cryptcoin.protocol.Hashable;
import com.allavo.cryptcoin.protocol.InventoryItem;
import com.allavo.cryptcoin.protocol.InventoryMessage;
import com.allavo.cryptcoin.protocol.Message;
import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * <code>Node</code> maintains the state of this particular node.
 * 
 */
public class Node implements PeerListener {
	
	/** Version information for this node */
	private static final String versionInfo = "J. Doe 2013101810 params " + "20130916";
			
	/** Parameter set which defines operation of this node */
	protected final Parameters parameters = Parameters.getInstance();
	
	/** Nonce value for use in outgoing connections */
	protected long nonce;
	
	/** Local address book of known remote servers */
	final AddressManager addressBook;
	
	/** Copy of the block and transaction tree maintained by the node */
	final BlockChain blockTree;
	
	/** The connection maintainer, which looks for new peers as others disconnect */
	private ConnectionMaintainer maintainer;
	
	/** Timer object used to trigger periodic events */
	private final Timer timer;
	
	/** List of current network peers */
	List peers;
	
	/** Source for random numbers for this node */
	final Random random;
	
	/** Other objects that are interested in when we change */
	private List listeners;
	
	/**
	 * Instantiates a peer node with no directly-connected peers.
	 * @param maxPeers maximum number of peers to connect to.  To remove this limit,
	 * set to 0.
	 * @param blockFileName If not null, persists a log of seen blocks to a file with this name.
	 */
	public Node(int maxPeers, String blockFileName) {
		peers = new ArrayList();
		addressBook = new AddressManager(5);
		blockTree = new BlockChain();
		random = new Random();
		listeners = new ArrayList();
		
		// Initialize block logging if a log file was specified
		if (blockFileName != null) {
	        try {
	        	File logFile = new File(blockFileName);
	        	File archiveFile = new File(blockFileName + ".bak");
	        	if (archiveFile.exists()) {
	        		archiveFile.delete();
	        	}
	        	logFile.renameTo(archiveFile);
	        	
	        	ObjectOutputStream blockLog = new ObjectOutputStream(new FileOutputStream(logFile));
	        	blockLog.flush();
	        	blockTree.setLogStream(blockLog);
	        	new Thread(new BlockLogReader(this, archiveFile)).start();
	        } catch (IOException e) {
	        	Log.log(Log.ERROR, "Error setting up block logging: " + e);
	        }
		}
		
        // Prime the address book with well-known hosts
        Iterator niceHosts = parameters.getWellKnownNodes().iterator();
        while (niceHosts.hasNext()) {
        	NetworkAddress address = (NetworkAddress) niceHosts.next();
        	addressBook.addAddress(address, null);
        }
		
		maintainer = new ConnectionMaintainer(this, maxPeers);
		maintainer.start();
		
		// Fire for the first time after 30 seconds, and every 30 seconds after that
		timer = new Timer();
		timer.schedule(new AddressesTask(this), 30000, 30000);
    }
    
    /**
     * Sends up to 10 addresses from the address book to all connected peers.
     */
    protected void sendAddresses() {
    	AddressTimestamp[] addresses = addressBook.getAddresses(parameters.ADDRESSES_MAX);
    	AddressesMessage.Item[] items = new AddressesMessage.Item[addresses.length];
    	for (int i = 0; i < addresses.length; i++) {
    		AddressTimestamp entry = addresses[i];
    		Timestamp time = entry.getTimestamp();
    		if (time == null) {
    			time = new Timestamp();
    		}
    		items[i] = new AddressesMessage.Item(entry.getAddress(), time);
    	}
    	broadcast(new AddressesMessage(items));
    }
    
    /**
     * Returns the current version information string for this node.
     * @return version string
     */
    public static String getVersion() {
    	return versionInfo;
    }
    
    /**
     * Gets the name of the local host.
     * @return Host name, or <code>null</code> if not available
     */
    public static String getLocalHostName() {
    	try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			return null;
		}
    }
    
    /**
     * Adds a change listener to this node.  Listeners get notified whenever something
     * on this node changes that they should know about (such as a new peer connecting).
     * @param listener listener to add
     */
    public final void addListener(NodeChangeListener listener) {
    	synchronized (listeners) {
    		listeners.add(listener);
    	}
    }
    
    /**
     * Informs all listeners that a change has occurred.
     */
    private void notifyListeners() {
    	synchronized (listeners) {
    		Iterator iterator = listeners.iterator();
    		while (iterator.hasNext()) {
    			NodeChangeListener listener = (NodeChangeListener) iterator.next();
    			listener.onChanged();
    		}
    	}
    }
    
    /**
     * Returns a list of the peers with which this peer is currently connected.
     * @return list of known peers
     */
    public final synchronized List getPeers() {
    	ArrayList result = new ArrayList();
    	result.addAll(peers);
    	return result;
    }
    
    /**
     * Sets up a connection to a peer running at the given network address.
     * @param address Network address of peer
     * @return <code>true</code> iff a connection was successfully set up
     */
    protected synchronized boolean connectTo(NetworkAddress address) {
		try {
			Log.log(2, "Attempting connection to: " + address);
			Socket socket = address.connect();
			nonce = random.nextLong();
			@SuppressWarnings("unused")
			Peer peer = new Peer(socket, this, true, nonce);
			return true;
		} catch (IOException e) {
			Log.log(2, "Connection failed to: " + address + " reason: " + e);
			return false;
		}
    }

    /**
     * Adds a peer to the list of known peers and starts it. Only called from
     * <code>Peer</code> upon successful connection.
     * @param peer peer to add
     */
	@Override
	public final synchronized void onPeerAdded(Peer peer) {
		Log.log(2, "Adding new peer: " + peer);
		peers.add(peer);
		notifyListeners();
	}
	
	/**
	 * Removes a peer from the list of known peers.  Only called from
     * <code>Peer</code> upon thread termination.
     * @param peer peer to remove
	 */
	@Override
	public final synchronized void onPeerRemoved(Peer peer) {
		Log.log(2, "Removing terminated peer: " + peer);
		peers.remove(peer);
		synchronized (maintainer) {
			maintainer.notify();
		}
		notifyListeners();
	}
    
    /**
     * Returns the address book associated with this node.
     * @return address book object
     */
    public final AddressManager getAddressBook() {
    	return addressBook;
    }
    
    /**
     * Returns the block and transaction tree associated with this node. 
     * @return block tree object
     */
    public final BlockChain getBlockTree() {
    	return blockTree;
    }
    
    /**
     * Sends the given message to all connected peers.
     * @param message message to send
     */
    private synchronized void broadcast(Message message) {
    	Iterator iterator = peers.iterator();
    	while (iterator.hasNext()) {
    		Peer peer = (Peer) iterator.next();
    		peer.send(message);
    	}
    }

    /**
     * Broadcasts an inventory message to all connected peers which consists of
     * all items in the given list.
     * @param items list of <code>Hashable</code> objects
     */
	protected final void broadcastInventory(List items) {
		List inventory = new ArrayList();
		
    	Iterator iterator = items.iterator();
    	while (iterator.hasNext()) {
    		Hashable item = (Hashable) iterator.next();
    		// Inventory type: 1 for blocks, 2 for transactions, 0 otherwise
        	int type = 0;
    		if (item instanceof NodeBlock) {
    			type = InventoryItem.BLOCK_TYPE;
    		} else if (item instanceof NodeTransaction) {
    			type = InventoryItem.TRANSACTION_TYPE;
    		}
    		inventory.add(new InventoryItem(type, item.getHash()));
		}
		
		InventoryMessage message = new InventoryMessage((InventoryItem[])inventory.toArray(new InventoryItem[inventory.size()]));
		broadcast(message);
		
	}

}
