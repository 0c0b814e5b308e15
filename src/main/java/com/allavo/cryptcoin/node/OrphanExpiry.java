package com.allavo.cryptcoin.node;

import java.util.Date;

/**
 * An orphan transaction, and the time at which it should be expired from
 * the TransactionPool.
 */
final class OrphanExpiry implements Comparable
{
    public NodeTransaction transaction;
    public Date expiration;

    public OrphanExpiry(NodeTransaction transaction, Date expiration)
    {
        this.transaction = transaction;
        this.expiration = expiration;
    }

    /**
     * Orders by expiration, earliest first, so the pool's PriorityQueue head is the next orphan to
     * expire.
     */
    public int compareTo(Object got)
    {
        return expiration.compareTo(((OrphanExpiry)got).expiration);
    }
}
