package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A list of addresses of peers that are suitable as destinations for outgoing connections.
 */
public final class AddressManager {

    /**
     * The map from addresses to their dates
     */
    private LinkedHashMap addressDates;

    /**
     * The PRNG for random addresses
     */
    private Random random;

    /**
     * Listeners of the AddressManager
     */
    private List listeners;

    /**
     * Constructs an <code>AddressManager</code>
     *
     * @param size the table size (ignored)
     */
    public AddressManager(int size) {
        // The size argument is not used here. The map's limits come only from these literal
        // arguments.
        addressDates = new LruCache(this, 5, 0.75f, 5);
        random = new Random();
        listeners = new ArrayList();
    }

    /**
     * Adds a listener that will be called when the <code>AddressManager</code> changes.
     *
     * @param listener the listener (callback)
     */
    public final void addListener(Callback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Notifies the <code>AddressManager</code> listeners.
     */
    private void notifyListeners() {
        // Callbacks run while this lock is held, and from addAddress also while the manager's lock
        // is held. A callback that adds a listener from this thread makes the iterator fail.
        synchronized (listeners) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                Callback listener;
                listener = (Callback) i.next();
                listener.execute();
            }
        }
    }

    /**
     * Adds an address.
     *
     * @param address the address to be added
     * @param date    the date
     */
    public final synchronized void addAddress(NetworkAddress address, Date date) {

        if (address == null)
            return;

        Date existingDate = (Date) addressDates.get(address);
        // containsKey covers entries stored with a null date, which get(address) cannot tell apart
        // from absence.
        if (existingDate != null || addressDates.keySet().contains(address)) {
            if (existingDate != null && date != null) {
                // Keeps the later date. For example, an existing 10:00 and a new 10:03 store
                // 10:03, and a new 09:00 keeps 10:00. A null new date leaves the stored date
                // unchanged.
                if (date.after(existingDate)) {
                    existingDate = date;
                }
            }
        } else {
            existingDate = date;
        }
        Log.log(4, "Add address: " + address + ",date=" + (existingDate == null ? "(null)" : existingDate.getTime()));
        // Always re-puts, even for a known address. This also notifies listeners every time.
        addressDates.put(address, existingDate);

        notifyListeners();

    }

    /**
     * Adds an address.
     *
     * @param address the address to be added
     */
    public final synchronized void addAddress(NetworkAddress address) {

        // Uses the current time, so an address seen again is refreshed and its expiry pushed back.
        addAddress(address, new Date());
    }

    /**
     * Returns a random address.
     *
     * @return the address selected at random
     */
    public final synchronized NetworkAddress randomAddress() {
        Iterator i;
        NetworkAddress address;

        removeExpired();

        // Random.nextInt needs a positive bound, so an empty book gives no address.
        if (addressDates.isEmpty()) {
            return null;
        }
        int n = random.nextInt(addressDates.size());
        i = addressDates.keySet().iterator();
        while (i.hasNext()) {
            address = (NetworkAddress) i.next();
            // Counts down to the n-th key in the map's iteration order.
            if (n-- == 0) {
                return address;
            }
        }
        return null;
    }

    /**
     * Returns an array of addresses
     *
     * @param maxNumber limits the size of the return array, or zero for unlimited
     * @return an array of addresses and times
     */
    public final synchronized AddressTimestamp[] getAddresses(int maxNumber) {

        removeExpired();

        List list = new ArrayList();

        // Zero means "all". A negative value returns an empty array.
        if (maxNumber == 0) {
            maxNumber = addressDates.entrySet().size();
        }

        Iterator i = addressDates.entrySet().iterator();
        while (maxNumber-- > 0 && i.hasNext()) {
            Timestamp time = null;
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() != null) {
                // A null date is reported as a null timestamp rather than being skipped.
                time = new Timestamp(((Date) entry.getValue()).getTime());
            }
            list.add(new AddressTimestamp((NetworkAddress) entry.getKey(), time));
        }

        return (AddressTimestamp[]) list.toArray(new AddressTimestamp[0]);
    }

    /**
     * Removes expired addresses
     */
    private void removeExpired() {

        Iterator i = addressDates.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            Date date = null;
            boolean tooOld;
            if (entry.getValue() != null) {
                date = (Date) entry.getValue();
                Date now = new Date();
                // The lifetime is 5 minutes, or 300,000 ms. An entry dated 10:00 is dropped once
                // now passes 10:05.
                tooOld = now.after(new Date(date.getTime() + (60 * 5) * 1000L));
            } else {
                // Entries without a date never expire.
                tooOld = false;
            }
            if (tooOld) {
                Log.log(4, "Remove expired address: " + entry.getKey());
                // Removal goes through the iterator, so the loop can continue over the map.
                i.remove();
            }
        }
    }
}
