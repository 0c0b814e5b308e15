package com.allavo.cryptcoin.node;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

/**
 * Waits for what other threads of a node do.
 */
final class Wait {

	/**
	 * Polls the condition for up to 15 seconds, failing the test if it never holds.
	 */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting until " + what);
			}
			Thread.sleep(100);
		}
	}
}
