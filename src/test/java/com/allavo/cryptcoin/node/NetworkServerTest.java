/*
 * Runs one NetworkServer for the whole class and feeds it blocks and transactions from StandInPeer
 * over a socket, then checks the server's block tree and, in one test, that a separate Node picks
 * up the server's chain on its own.
 */
package com.allavo.cryptcoin.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Transaction;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInPeer;

/**
 * A NetworkServer on port 40800, fed over the wire by the stand-in peer.
 */
public class NetworkServerTest {

	private static NetworkServer server;
	private static NetworkAddress address;

	@BeforeClass
	public static void startServer() throws Exception {
		Log.setLogMask(0);
		server = new NetworkServer(1, null);
		new Thread(server).start();
		address = new NetworkAddress("node-a.example", 40800);
	}

	/** Blocks mined on the server's best block, so they become its new main chain. */
	private static List<Block> mineOnServer(StandInPeer peer, int n) {
		// Mining on the current best block keeps each test's blocks extending the main chain
		// whatever order the tests run in.
		return peer.mineChain(server.getBlockTree().getBestBlock().getHash(), n);
	}

	@Test
	public void serverServesItsChainToANodeThatConnectsThroughTheWellKnownNames() throws Exception {
		StandInPeer peer = new StandInPeer();
		List<Block> blocks = mineOnServer(peer, 2);
		peer.send(address, StandInPeer.messages(blocks));
		Hash best = blocks.get(1).getHash();
		// send returns only after the server closes the connection, so the new best block can be
		// checked at once.
		assertEquals(best, server.getBlockTree().getBestBlock().getHash());

		Node node = new Node(1, null);
		// The new node finds and syncs with the server by itself, on other threads, so the test
		// polls.
		Wait.until("the node has the server's best block",
				() -> best.equals(node.getBlockTree().getBestBlock().getHash()));
	}

	@Test
	public void serverTakesATransactionAsPendingButNotASecondSpendOfItsOutput() throws Exception {
		StandInPeer peer = new StandInPeer();
		List<Block> blocks = mineOnServer(peer, 3);
		Transaction spend = peer.spend(blocks.get(0).transactions[0], 60);
		Transaction second = peer.spend(blocks.get(0).transactions[0], 50);
		peer.send(address, StandInPeer.messages(blocks, spend, second));

		List pending = server.getBlockTree().getTransactions();
		assertTrue(pending.contains(new NodeTransaction(spend)));
		// The second spend is neither pending nor kept as an orphan.
		assertNull(server.getBlockTree().getTransaction(second.getHash()));
	}
}
