package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * A <code>Node</code> that listens for incoming connections from other nodes.
 */
public final class NetworkServer extends Node implements Runnable {

    /** The socket on which other nodes connect to this one. */
    private final ServerSocket server;

    /**
     * Creates a node that listens on the default port.
     *
     * @param maxPeers      maximum number of outgoing peers, or 0 for no limit
     * @param blockFileName if not null, the block log file name
     * @throws IOException if the port cannot be opened
     */
    public NetworkServer(int maxPeers, String blockFileName) throws IOException {
        super(maxPeers, blockFileName);
        server = new ServerSocket(parameters.DEFAULT_PORT);
    }

    /**
     * Connects to a node.
     *
     * @param addr address of the remote node
     * @return the result from <code>Node</code>
     */
    @Override
    protected final synchronized boolean connectTo(NetworkAddress addr) {

        // Synchronized on this, so it never interleaves with the Peer creation in run.
        return super.connectTo(addr);
    }

    /**
     * Waits in a loop for a connection from some other node and starts a Peer.
     */
    @Override
    public final void run() {
        Socket socket = null;

        Log.log(64, "Listening on: " + server);

        for (; ; ) {
            try {
                // An IOException is printed and the loop carries on accepting, so this thread
                // never returns.
                socket = server.accept();

                Log.log(64, "Got connection: " + socket);
                synchronized (this) {
                    new Peer(socket, this, false, nonce);
                }
            } catch (IOException e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Adds my listening addresses to the address book and sends addresses to all peers,
     * then advertises the top block and transactions to all peers.
     */
    @Override
    protected final void sendAddresses() {
        try {

            InetAddress[] myAddrs;

            myAddrs = InetAddress.getAllByName(getLocalHostName());
            for (int i = 0; i < myAddrs.length; i++) {
                InetAddress myAddr = myAddrs[i];
                // Loopback addresses are left out because only this host can reach them.
                if (!myAddr.isLoopbackAddress()) {
                    getAddressBook().addAddress(new NetworkAddress(myAddr, server.getLocalPort()));
                }
            }
        } catch (UnknownHostException e) {
        }
        // Runs whether or not the local host name resolved.
        super.sendAddresses();

        int maxTransactionsToAdvertise;
        List transactions;
        int index;

        List inventoryItems = new ArrayList();

        maxTransactionsToAdvertise = parameters.INVENTORY_MAX;
        // The top block takes one of the 100 inventory slots.
        inventoryItems.add(getBlockTree().getBestBlock());
        maxTransactionsToAdvertise--;
        index = 0;
        transactions = getBlockTree().getTransactions();
        // At most 99 transactions follow. With 250 pending, only the first 99 in list order are
        // sent.
        while (maxTransactionsToAdvertise > 0 && index < transactions.size()) {
            inventoryItems.add(transactions.get(index));
            maxTransactionsToAdvertise--;
            index++;
        }
        broadcastInventory(inventoryItems);
    }

    /**
     * Starts a server on a thread of its own.
     *
     * @param args optional: the block log file name
     * @throws IOException if the port cannot be opened
     */
    public static void main(String[] args) throws IOException {

        // Stays null when no argument is given, and is passed straight to Node.
        String blockFileName = null;

        // Get the block log file name
        if (args.length != 0) {
            blockFileName = args[0];
        }

        new Thread(new NetworkServer(1, blockFileName), "Network Server").start();
    }
}
