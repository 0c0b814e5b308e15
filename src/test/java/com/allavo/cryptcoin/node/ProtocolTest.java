/*
 * Checks three protocol rules without a network: a coin address string must pass its checksum, a
 * transaction's input signatures must match its contents and keys, and AddressManager keeps one
 * latest-dated entry per address, leaves out stale ones and holds at most its capacity.
 */
package com.allavo.cryptcoin.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Transaction;

import java.net.InetAddress;
import java.util.Date;

import org.junit.Test;

import stubs.StandInPeer;

/**
 * Address checksums and signatures of the protocol, and the node's address book.
 */
public class ProtocolTest {

	@Test
	public void coinAddressWithOneCharacterChangedIsRefused() {
		String address = "ZHXAXgiXegwE0adsXP9kEf2uLJw=";
		assertEquals(address, new CoinAddress(address, null).toString());
		try {
			// Replaces the character at index 5, so the checksum no longer matches.
			new CoinAddress(address.substring(0, 5) + "Y" + address.substring(6), null);
			fail("changed address accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid checksum", e.getMessage());
		}
	}

	@Test
	public void signedTransactionVerifiesAndAChangedOneDoesNot() throws Exception {
		StandInPeer peer = new StandInPeer();
		Transaction signed = peer.spend(peer.coinbase(), 60);
		assertTrue(signed.verifyInputSignatures());

		Transaction changed = new Transaction();
		changed.inputs = signed.inputs;
		// The reused inputs were signed over other outputs, so swapping the outputs breaks
		// verification.
		changed.outputs = peer.spend(peer.coinbase(), 50).outputs;
		assertFalse(changed.verifyInputSignatures());

		// A missing public key yields false rather than an exception.
		signed.inputs[0].publicKey = null;
		assertFalse(signed.verifyInputSignatures());
	}

	private static NetworkAddress address(int port) {
		return new NetworkAddress(InetAddress.getLoopbackAddress(), port);
	}

	private static Date secondsAgo(int seconds) {
		// The long literal keeps the multiplication in long arithmetic, so large second counts
		// cannot overflow int.
		return new Date(System.currentTimeMillis() - seconds * 1000L);
	}

	@Test
	public void addressBookKeepsLaterDatesRecentAddressesAndAtMostFive() {
		AddressManager book = new AddressManager(5);
		assertNull(book.randomAddress());
		Date later = secondsAgo(30);
		// Of the three dates given for port 1, the latest one, 30 seconds ago, is kept whether it
		// comes before or after an older one.
		book.addAddress(address(1), secondsAgo(60));
		book.addAddress(address(1), later);
		book.addAddress(address(1), secondsAgo(90));
		// Dated 301 seconds ago, port 2 is left out of the list, while the undated address is kept
		// with a null timestamp.
		book.addAddress(address(2), secondsAgo(301));
		book.addAddress(address(3), null);

		AddressTimestamp[] entries = book.getAddresses(0);
		assertEquals(2, entries.length);
		assertEquals(address(1), entries[0].getAddress());
		assertEquals(later.getTime(), entries[0].getTimestamp().getTime());
		assertEquals(address(3), entries[1].getAddress());
		assertNull(entries[1].getTimestamp());

		// Seven more distinct addresses overflow the capacity of 5; the first entry then listed is
		// port 12, the earliest of the last five added.
		for (int port = 10; port < 17; port++) {
			book.addAddress(address(port));
		}
		assertEquals(5, book.getAddresses(0).length);
		assertEquals(address(12), book.getAddresses(1)[0].getAddress());
	}
}
