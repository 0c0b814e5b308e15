/*
 * Orders addresses by the balance the shared AddressBalanceTable records for each, largest first,
 * so the richest address sorts to index zero.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAmount;

import java.util.Comparator;

/**
 * Compares two balances for sorting a list.
 */
final class BalanceComparator implements Comparator {

	private AddressBalanceTable table;

	BalanceComparator(AddressBalanceTable table) {
		this.table = table;
	}

	@Override
	public final int compare(Object address0, Object address1) {
		
		CoinAmount addressBalance0, addressBalance1;
		
		// An address with no recorded balance compares as zero rather than failing, so unknown
		// addresses sort among the zero balances.
		if ((addressBalance0 = table.balances.get(address0)) == null) {
			addressBalance0 = CoinAmount.ZERO;
		}
		
		if ((addressBalance1 = table.balances.get(address1)) == null) {
			addressBalance1 = CoinAmount.ZERO;
		}
		
		// descending order
		return addressBalance1.compareTo(addressBalance0);
	}
}
