/*
 * Checks how BlockChain.addTransaction sorts transactions: it returns null when it takes one, as
 * pending or as an orphan, and a reason string when it refuses. Three blocks are mined once for
 * the class, and each test gets a fresh chain holding them, so no test sees another's pending
 * transactions.
 */
package com.allavo.cryptcoin.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Signature;
import com.allavo.cryptcoin.protocol.Transaction;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInPeer;

/**
 * The rules by which the pool takes transactions as pending, as orphans, or not at all.
 */
public class TransactionPoolTest {

	private static StandInPeer peer;
	/** Three blocks on genesis; the coinbase of the first is three blocks deep. */
	private static List<Block> blocks;

	private BlockChain chain;

	@BeforeClass
	public static void mine() throws Exception {
		Log.setLogMask(0);
		peer = new StandInPeer();
		blocks = peer.mineChain(Parameters.getInstance().getGenesisBlock().getHash(), 3);
	}

	@Before
	public void addBlocks() {
		chain = new BlockChain();
		for (Block block : blocks) {
			chain.addBlock(new NodeBlock(block));
		}
	}

	private static Transaction coinbase(int block) {
		return blocks.get(block).transactions[0];
	}

	@Test
	public void validSpendGoesPendingAndASecondSpendOfItsOutputDoesNot() {
		NodeTransaction spend = new NodeTransaction(peer.spend(coinbase(0), 60));
		// The coinbase of the first block is three blocks deep, so it may be spent; null means the
		// spend was taken.
		assertNull(chain.addTransaction(spend));
		assertTrue(chain.getTransactions().contains(spend));

		NodeTransaction second = new NodeTransaction(peer.spend(coinbase(0), 50));
		// Same output, different amount: refused, and the pool still holds only the first spend.
		assertEquals("Spends input also spent by already pending transaction", chain.addTransaction(second));
		assertEquals(1, chain.getTransactions().size());
	}

	@Test
	public void invalidTransactionsAreRefusedWithTheirReasons() throws Exception {
		// The coinbase of the second block is only two blocks deep, too early to spend.
		assertTrue(chain.addTransaction(new NodeTransaction(peer.spend(coinbase(1), 60)))
				.startsWith("Premature attempt to spend coinbase transaction"));

		Transaction forged = peer.spend(coinbase(0), 60);
		// Signed with another key pair while the input still carries this peer's public key.
		forged.signInputs(new PrivateKey[] {new StandInPeer().keys.getPrivate()});
		assertEquals("Transaction has one or more invalid signatures", chain.addTransaction(new NodeTransaction(forged)));
		// A zero-filled signature, and then a fresh EC public key that matches no signature, both
		// give the same refusal rather than an exception.
		forged.inputs[0].signature = new Signature(new byte[512]);
		assertEquals("Transaction has one or more invalid signatures", chain.addTransaction(new NodeTransaction(forged)));
		forged.inputs[0].publicKey = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
		assertEquals("Transaction has one or more invalid signatures", chain.addTransaction(new NodeTransaction(forged)));

		assertEquals("Cannot add coinbase transaction", chain.addTransaction(new CoinbaseNode(peer.coinbase())));

		// Paying the whole 100 of the coinbase to the payee leaves a change output of 0, which is
		// refused.
		assertEquals("Transaction output amount (CC 0) is not positive",
				chain.addTransaction(new NodeTransaction(peer.spend(coinbase(0), 100))));

		assertTrue(chain.getTransactions().isEmpty());
	}

	@Test
	public void spendOfAnUnknownOutputIsKeptAsAnOrphan() {
		NodeTransaction orphan = new NodeTransaction(peer.spend(peer.coinbase(), 60));
		// The provider is a coinbase in no block, so the spend is taken (null) but held apart from
		// the pending list.
		assertNull(chain.addTransaction(orphan));
		assertNotNull(chain.getTransaction(orphan.getHash()));
		assertFalse(chain.getTransactions().contains(orphan));
	}
}
