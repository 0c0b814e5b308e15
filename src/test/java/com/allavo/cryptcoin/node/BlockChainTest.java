/*
 * Mines two chains once in mine() and shares them across tests, while every test builds its own
 * BlockChain from those blocks, so no tree state carries from one test to the next. Most tests
 * feed blocks through addBlock and read the outcome back from getBestBlock, heights, tips, orphan
 * status and findOutput. The difficulty test goes around addBlock: it writes blocks straight into
 * chain.index and sets their heights by hand.
 */
package com.allavo.cryptcoin.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.CoinbaseTransaction;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Timestamp;
import com.allavo.cryptcoin.protocol.Transaction;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInPeer;

/**
 * The rules by which a block tree accepts blocks, attaches orphans, picks its main chain and sets
 * the difficulty.
 */
public class BlockChainTest {

	private static final Parameters PARAMETERS = Parameters.getInstance();
	private static final Hash GENESIS = PARAMETERS.getGenesisBlock().getHash();

	private static StandInPeer peer;
	/** Three blocks on genesis. */
	private static List<Block> main;
	/** Three blocks on the first of main, one longer than main. */
	private static List<Block> branch;

	@BeforeClass
	public static void mine() throws Exception {
		Log.setLogMask(0);
		peer = new StandInPeer();
		// Both chains are mined on genesis, so every block that validation checks has a known
		// parent.
		main = peer.mineChain(GENESIS, 3);
		// The branch forks at main's first block (height 1), so its blocks reach heights 2 to 4
		// while main ends at 3.
		branch = peer.mineChain(main.get(0).getHash(), 3);
	}

	/**
	 * Blocks are added in list order, so each parent is already in the tree before its child
	 * arrives.
	 */
	private static BlockChain chainWith(List<Block> blocks) {
		BlockChain chain = new BlockChain();
		for (Block block : blocks) {
			chain.addBlock(new NodeBlock(block));
		}
		return chain;
	}

	/**
	 * Keeps every header field but swaps in the given transactions, which changes the block's
	 * hash.
	 */
	private static Block withHeader(Block header, Transaction... transactions) {
		Block block = new Block();
		block.prevHash = header.prevHash;
		block.creatorID = header.creatorID;
		block.timestamp = header.timestamp;
		block.difficulty = header.difficulty;
		block.nonce = header.nonce;
		block.transactions = transactions;
		return block;
	}

	/**
	 * A rejected block is never given a tree, and the best block stays the same instance.
	 */
	private static void assertRejected(BlockChain chain, NodeBlock block) {
		NodeBlock best = chain.getBestBlock();
		chain.addBlock(block);
		assertNull(block.getBlockTree());
		assertSame(best, chain.getBestBlock());
	}

	@Test
	public void invalidBlocksAreRejected() {
		BlockChain chain = chainWith(main);
		long now = System.currentTimeMillis();

		// too few zero bits for the claimed difficulty
		Block weak = withHeader(main.get(0), main.get(0).transactions);
		// Bumps the nonce until the hash has fewer zero bits than the claimed difficulty, which
		// trips the zero-bit check in NodeBlock.validate.
		do {
			weak.nonce++;
		} while (new NodeBlock(weak).getHash().numZeroes() >= weak.difficulty);
		assertRejected(new BlockChain(), new NodeBlock(weak));

		// a difficulty other than the one required
		assertRejected(chain, new NodeBlock(peer.mine(main.get(2).getHash(), new Timestamp(), 17, peer.coinbase())));
		// a timestamp over a minute ahead
		assertRejected(chain, new NodeBlock(peer.mine(main.get(2).getHash(), new Timestamp(now + 120000), 18, peer.coinbase())));
		// a timestamp before the median of the three blocks before it
		assertRejected(chain, new NodeBlock(peer.mine(main.get(2).getHash(), PARAMETERS.getGenesisBlock().timestamp, 18, peer.coinbase())));

		// a first transaction that is not a coinbase
		NodeBlock noCoinbase = new NodeBlock(main.get(0));
		// The coinbase's own data, wrapped as a plain NodeTransaction, fails the instanceof check
		// for transaction 0.
		noCoinbase.setTransactions(Collections.singletonList(new NodeTransaction(main.get(0).transactions[0])));
		assertRejected(new BlockChain(), noCoinbase);

		// a coinbase paying more than the reward
		CoinbaseTransaction greedy = peer.coinbase();
		// Paying the reward plus one unit would leave the block's balance at minus one.
		greedy.outputs[0].amount = PARAMETERS.BLOCK_CREATION_REWARD.creditBy(new CoinAmount(1));
		assertRejected(new BlockChain(), new NodeBlock(withHeader(main.get(0), greedy)));

		// the same headers with their own transactions are accepted
		NodeBlock good = new NodeBlock(main.get(0));
		new BlockChain().addBlock(good);
		assertNotNull(good.getBlockTree());
	}

	@Test
	public void orphanIsAttachedWhenItsParentArrives() {
		// The tree holds genesis and main's first block, at height 1. main's third block has no
		// parent in the tree yet.
		BlockChain chain = chainWith(main.subList(0, 1));
		NodeBlock orphan = new NodeBlock(main.get(2));
		chain.addBlock(orphan);
		assertTrue(chain.isOrphan(orphan));
		assertEquals(1, chain.getBestBlock().getHeight());

		chain.addBlock(new NodeBlock(main.get(1)));
		assertFalse(chain.isOrphan(orphan));
		assertSame(orphan, chain.getBestBlock());
		// Attaching the second block also attaches the waiting orphan and gives it height 3.
		assertEquals(3, orphan.getHeight());

		// the children handed out stay as they were while the tree takes a sibling
		Set children = chain.index.getChildren(main.get(0).getHash());
		// branch's first block is a second child of main's first block.
		chain.addBlock(new NodeBlock(branch.get(0)));
		assertEquals(1, children.size());
		assertEquals(2, chain.index.getChildren(main.get(0).getHash()).size());
	}

	@Test
	public void outputIndexGoesOnPastAnInputWhoseProviderItDoesNotHold() {
		BlockChain chain = new BlockChain();
		TransactionIndex outputs = new TransactionIndex(chain);
		Transaction spend = peer.spend(peer.coinbase(), 60);
		NodeBlock block = new NodeBlock(withHeader(main.get(0), peer.coinbase(), spend));
		// The block goes straight to the index as the only entry of the second list. The coinbase
		// that spend draws on was never indexed.
		outputs.chainChanged(Collections.emptyList(), Collections.singletonList(block));
		assertNotNull(outputs.getTransaction(spend.getHash(), 0));
	}

	@Test
	public void longerBranchBecomesTheMainChain() {
		BlockChain chain = chainWith(main);
		NodeBlock replaced = chain.getBlock(main.get(1).getHash());
		Hash replacedCoinbase = main.get(1).transactions[0].getHash();
		Hash branchCoinbase = branch.get(0).transactions[0].getHash();
		assertTrue(replaced.isInBlockTree());
		// main's second block is on the main chain, so its coinbase output can be found.
		assertNotNull(chain.findOutput(replacedCoinbase, 0));

		for (Block block : branch) {
			chain.addBlock(new NodeBlock(block));
		}
		// The branch tip at height 4 outranks main's tip at height 3.
		assertEquals(branch.get(2).getHash(), chain.getBestBlock().getHash());
		assertEquals(4, chain.getBestBlock().getHeight());
		assertFalse(chain.isInMainChain(replaced));
		assertTrue(chain.isInMainChain(chain.getBlock(main.get(0).getHash())));
		// Once main's second block leaves the main chain, its coinbase output can no longer be
		// found. The shared first block stays on the main chain.
		assertNull(chain.findOutput(replacedCoinbase, 0));
		assertNotNull(chain.findOutput(branchCoinbase, 0));
		// The two tips are main's third block and the branch tip.
		assertEquals(2, chain.getTips().size());
	}

	/**
	 * Links eleven blocks, heights 0 to 10, into the index of a new tree, the given time apart,
	 * and returns the tree's view of the last.
	 */
	private static NodeBlock indexedChain(BlockChain chain, long interval, int difficulty) {
		NodeBlock block = null;
		for (int height = 0; height <= 10; height++) {
			Block header = new Block();
			// Each call starts a new chain in the same index.
			header.prevHash = block == null ? new Hash("00") : block.getHash();
			header.creatorID = "Difficulty test";
			// Timestamps run 0, interval, 2 times interval and so on, so ten intervals span from
			// height 0 to height 10.
			header.timestamp = new Timestamp(height * interval);
			header.difficulty = difficulty;
			header.transactions = new Transaction[] {peer.coinbase()};
			block = new NodeBlock(header);
			block.setHeight(height);
			chain.index.addBlock(block);
		}
		return block;
	}

	@Test
	public void difficultyFollowsTheTimeOfTheLastTenBlocks() {
		BlockChain chain = new BlockChain();
		long minute = 60000L;
		NodeBlock fast = indexedChain(chain, minute / 4, 12);
		// Ten 15-second gaps (2.5 minutes) raise difficulty 12 to 13. One-minute gaps keep it at
		// 12, and three-minute gaps lower it to 11.
		assertEquals(13, chain.calculateDifficulty(fast));
		assertEquals(18, chain.calculateDifficulty(chain.getBlock(fast.getPrevHash())));
		assertEquals(12, chain.calculateDifficulty(indexedChain(chain, minute, 12)));
		assertEquals(11, chain.calculateDifficulty(indexedChain(chain, 3 * minute, 12)));
		// At difficulty 8, three-minute gaps leave it at 8 instead of lowering it.
		assertEquals(8, chain.calculateDifficulty(indexedChain(chain, 3 * minute, 8)));
	}
}
