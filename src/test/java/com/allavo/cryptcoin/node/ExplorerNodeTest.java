/*
 * Drives the explorer end to end: explorer() runs ExplorerNode.main and gathers its tables by tab
 * title, the tests add blocks and transactions straight to the explorer's block tree, flush() lets
 * queued Swing updates land, and open() reports which detail frame a selected row opens. The first
 * test follows a five-block branch and then a longer rival branch; the second checks the blocks
 * read back from a log.
 */
package com.allavo.cryptcoin.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Transaction;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import stubs.StandInPeer;

/**
 * The explorer window, as ExplorerNode.main opens it, beside a NetworkServer on port 40800.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExplorerNodeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns once every event already queued on the Swing event thread has run, so table updates
	 * posted earlier can be asserted.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The values of a column, keyed by those of another. */
	private static Map<Object, Object> column(JTable table, int key, int value) {
		// A repeated key keeps the value of its last row.
		Map<Object, Object> values = new HashMap<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.put(table.getValueAt(row, key), table.getValueAt(row, value));
		}
		return values;
	}

	/** Selects a row as a click does, and returns the title of the frame it opens. */
	private static String open(JTable table, int row) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		// Awaited on the event thread, so a frame opened by the selection listener exists before
		// the search below; frames open before the call are skipped.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		for (Frame frame : Frame.getFrames()) {
			if (!before.contains(frame) && frame.isVisible()) {
				// Disposed so detail frames do not pile up across calls; null means the selection
				// opened no new visible frame.
				frame.dispose();
				return frame.getTitle();
			}
		}
		return null;
	}

	/** Starts an explorer as its main method does, and returns its tables by tab title. */
	private static Map<String, JTable> explorer(String... args) {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		ExplorerNode.main(args);
		Map<String, JTable> tabs = new HashMap<>();
		for (Frame frame : Frame.getFrames()) {
			if (!before.contains(frame) && "Cryptcoin Explorer".equals(frame.getTitle())) {
				// Assumes a tabbed pane first in the content pane and a table inside each tab's
				// scroll pane; with no new explorer frame the map stays empty.
				JTabbedPane pane = (JTabbedPane) ((JFrame) frame).getContentPane().getComponent(0);
				for (int i = 0; i < pane.getTabCount(); i++) {
					tabs.put(pane.getTitleAt(i), (JTable) ((JScrollPane) pane.getComponentAt(i)).getViewport().getView());
				}
			}
		}
		return tabs;
	}

	private static Set<Hash> hashes(List<Block> blocks, boolean ofTransactions) {
		Set<Hash> hashes = new HashSet<>();
		for (Block block : blocks) {
			if (!ofTransactions) {
				hashes.add(block.getHash());
			} else {
				for (Transaction transaction : block.transactions) {
					hashes.add(transaction.getHash());
				}
			}
		}
		return hashes;
	}

	@Test
	public void explorerShowsTheBlockTreeAndFollowsALongerBranch() throws Exception {
		Log.setLogMask(0);
		new Thread(new NetworkServer(1, null)).start();
		Map<String, JTable> tabs = explorer();
		assertEquals(8, tabs.size());
		BlockChain tree = ((MainChainTable) tabs.get("Main Chain")).explorer.getBlockTree();

		// the connected server
		JTable peers = tabs.get("Peers");
		// The version fills in only after the handshake, hence waiting for it and not just for the
		// row.
		Wait.until("the explorer is connected", () -> peers.getRowCount() == 1 && peers.getValueAt(0, 1) != null);
		assertEquals("node-a.example/127.0.0.2:40800", peers.getValueAt(0, 0).toString());
		assertEquals(Node.getVersion(), peers.getValueAt(0, 1));
		flush();
		JTable cache = tabs.get("Address Cache");
		assertEquals("node-a.example/127.0.0.2:40800", cache.getValueAt(0, 0).toString());
		assertEquals("(wired)", cache.getValueAt(0, 1));

		// five blocks, the last two spending coinbases, and a pending spend
		Block genesis = Parameters.getInstance().getGenesisBlock();
		StandInPeer peer = new StandInPeer();
		// Each coinbase pays 100 to peer.address; heights 4 and 5 spend the coinbases of heights 1
		// and 2, paying 60 to peer.payee and 40 back, which gives the 380 and 120 asserted below.
		List<Block> branch = peer.mineChain(genesis.getHash(), 5);
		for (Block block : branch) {
			tree.addBlock(new NodeBlock(block));
		}
		// Spends the still-unspent coinbase of height 3, so it stays out of the unspent balances.
		Transaction pending = peer.spend(branch.get(2).transactions[0], 60);
		tree.addTransaction(new NodeTransaction(pending));
		flush();
		// Genesis first lines indices up with heights, so branch.get(5) is the tip.
		branch.add(0, genesis);

		JTable mainChain = tabs.get("Main Chain");
		assertEquals(6, mainChain.getRowCount());
		// Newest first: row 0 is height 5 and the last row is genesis.
		assertEquals(5, mainChain.getValueAt(0, 0));
		assertEquals("Cryptcoin God", mainChain.getValueAt(5, 2));
		assertEquals("Block " + branch.get(5).getHash(), open(mainChain, 0));

		// every block but genesis
		JTable blocks = tabs.get("Blocks");
		// Genesis is not listed here.
		assertEquals(hashes(branch.subList(1, 6), false), column(blocks, 0, 1).keySet());
		assertTrue(open(blocks, 0).startsWith("Block "));

		JTable forks = tabs.get("Forks");
		assertEquals(1, forks.getRowCount());
		assertEquals("Chain " + branch.get(5).getHash(), open(forks, 0));

		JTable confirmed = tabs.get("Confirmed Transactions");
		// Genesis's coinbase counts here: 1 + 5 coinbases + 2 spends = 8 hashes.
		assertEquals(hashes(branch, true), column(confirmed, 0, 1).keySet());
		assertTrue(open(confirmed, 0).startsWith("Transaction "));

		JTable pendingTable = tabs.get("Pending Transactions");
		assertEquals(1, pendingTable.getRowCount());
		assertEquals("Transaction " + pending.getHash(), open(pendingTable, 0));

		CoinAddress genesisAddress = genesis.transactions[0].outputs[0].address;
		JTable unspent = tabs.get("Unspent Amounts");
		Map<Object, Object> balances = column(unspent, 0, 1);
		assertEquals(3, balances.size());
		assertEquals(new CoinAmount(380), balances.get(peer.address));
		assertEquals(new CoinAmount(120), balances.get(peer.payee));
		assertEquals(new CoinAmount(100), balances.get(genesisAddress));
		assertEquals("Unspent outputs: " + peer.address, open(unspent, 0));

		// a longer competing branch from genesis
		StandInPeer rival = new StandInPeer();
		// Six blocks beat five, so this branch becomes the main chain and the first one stays as a
		// second fork.
		List<Block> longer = rival.mineChain(genesis.getHash(), 6);
		for (Block block : longer) {
			tree.addBlock(new NodeBlock(block));
		}
		flush();
		assertEquals(7, mainChain.getRowCount());
		assertEquals(6, mainChain.getValueAt(0, 0));
		assertEquals("Block " + longer.get(5).getHash(), open(mainChain, 0));
		assertEquals(2, forks.getRowCount());
		// Balances now follow the rival branch only: 6 coinbases and 3 spends give 3 × 100 + 3 ×
		// 40 = 420 and 3 × 60 = 180; the first peer's addresses drop out.
		balances = column(unspent, 0, 1);
		assertEquals(3, balances.size());
		assertEquals(new CoinAmount(420), balances.get(rival.address));
		assertEquals(new CoinAmount(180), balances.get(rival.payee));
		assertEquals(new CoinAmount(100), balances.get(genesisAddress));
	}

	// Runs after the test above (the methods run in name order), so that the server it starts
	// does not take the logged blocks from these nodes and hand them on to its explorer.
	@Test
	public void explorerStartedWithABlockLogListsEveryLoggedBlock() throws Exception {
		Log.setLogMask(0);
		String logFile = new File(folder.getRoot(), "blocks.log").getPath();
		// The writer's block tree records to the file the explorer is then started with.
		Node writer = new Node(1, logFile);
		List<Block> logged = new StandInPeer().mineChain(Parameters.getInstance().getGenesisBlock().getHash(), 5);
		for (Block block : logged) {
			writer.getBlockTree().addBlock(new NodeBlock(block));
		}

		JTable blocks = explorer(logFile).get("Blocks");
		// The rows arrive from other threads, so the test polls, then flushes before reading their
		// values.
		Wait.until("the logged blocks are listed", () -> blocks.getRowCount() == 5);
		flush();
		assertEquals(hashes(logged, false), column(blocks, 0, 1).keySet());
	}
}
