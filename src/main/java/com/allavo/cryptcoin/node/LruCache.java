package com.allavo.cryptcoin.node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map which drops its eldest entries once it grows
 * past a maximum size.
 * 
 */
final class LruCache extends LinkedHashMap {

	/** Maximum capacity of the cache */
	private final int maxEntries;

    /**
     * Constructor. Creates a cache holding at most <code>maxEntries</code> entries.
     * The given load factor is not used; the default of 0.75 always applies.
     */
	LruCache(AddressManager am, int initialCapacity, float loadFactor, int maxEntries) {
		super(initialCapacity, 0.75F);
		this.maxEntries = maxEntries;
	}
	
	/** 
	 * Prunes the eldest elements in the cache when it gets
	 * too large.
	 * @return true if the eldest element should be removed
	 */
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		if (size() > maxEntries) {
			return true;
		} else {
			return false;
		}
	}	
}
