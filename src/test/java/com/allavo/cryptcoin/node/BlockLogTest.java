/*
 * Checks that a Node rebuilds its block tree from the block log written by an earlier Node. The
 * first node logs two mined blocks, and a second node opened on the same file must reach the same
 * best block.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Parameters;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandInPeer;

/**
 * A Node's block log file.
 */
public class BlockLogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newNodeReplaysTheBlocksLoggedByTheLastOne() throws Exception {
		Log.setLogMask(0);
		// a server with only the genesis block, for the nodes to connect to
		new Thread(new NetworkServer(1, null)).start();
		// Both nodes use the same log file in the temporary folder, so the second one reads what
		// the first one wrote.
		String logFile = new File(folder.getRoot(), "blocks.log").getPath();
		Node first = new Node(1, logFile);
		for (Block block : new StandInPeer().mineChain(Parameters.getInstance().getGenesisBlock().getHash(), 2)) {
			first.getBlockTree().addBlock(new NodeBlock(block));
		}
		Hash best = first.getBlockTree().getBestBlock().getHash();

		Node second = new Node(1, logFile);
		// The replay is polled rather than checked once, because the new node may not have caught
		// up when its constructor returns.
		Wait.until("the new node has replayed the log",
				() -> best.equals(second.getBlockTree().getBestBlock().getHash()));
	}
}
