/*
 * Handles each message one peer connection receives, first enforcing the connect handshake and
 * then answering or acting on each message type using the peer's block chain, block tree, address
 * book and send queue. The handshakeDone, addressesRequested and blocksRequested flags live on the
 * Peer and are the state this class reads and sets. Only the side that did not initiate accepts
 * ConnectMessage, and only the initiator accepts ConnectAckMessage; either one out of turn, or any
 * other message before the handshake, disconnects. Once the handshake is done, addresses and
 * blocks are each requested once, and requestBlocks is sent again whenever a reply shows that
 * blocks are missing.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.AddressesMessage;
import com.allavo.cryptcoin.protocol.BlockMessage;
import com.allavo.cryptcoin.protocol.ConnectAckMessage;
import com.allavo.cryptcoin.protocol.ConnectMessage;
import com.allavo.cryptcoin.protocol.GetAddressesMessage;
import com.allavo.cryptcoin.protocol.GetBlocksMessage;
import com.allavo.cryptcoin.protocol.GetDataMessage;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.InventoryItem;
import com.allavo.cryptcoin.protocol.InventoryMessage;
import com.allavo.cryptcoin.protocol.Message;
import com.allavo.cryptcoin.protocol.NotFoundMessage;
import com.allavo.cryptcoin.protocol.PingMessage;
import com.allavo.cryptcoin.protocol.PongMessage;
import com.allavo.cryptcoin.protocol.Timestamp;
import com.allavo.cryptcoin.protocol.TransactionMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * Encapsulates processing logic for messages of all types supported by the network protocol.
 */
public class MessageHandler {

    /**
     * Builds a block locator from the main chain and sends it in a GetBlocksMessage with no stop
     * hash, so the other side can find the highest block both chains share. Taking every block at
     * first and then ever sparser ones keeps the list short on a long chain.
     */
    private void requestBlocks() {
        // collect main chain block hashes, doubling the step after the first ten
        LinkedList list = new LinkedList();
        // i counts the hashes taken, j is the current step and k counts down to the next block to
        // take. Traced: the 1st to 10th blocks the iterator yields are all taken, then the 12th,
        // 16th, 24th, 40th and 72nd, each gap twice the one before.
        int i = 0, j = 1, k = 1;
        Iterator iterator = peer.chain.iterateMainChain();
        NodeBlock block;
        while (iterator.hasNext()) {
            block = (NodeBlock) iterator.next();
            if (--k == 0) {
                list.add(block.getHash());
                i++;
                if (i >= 10) {
                    j <<= 1;
                }
                k = j;
            }
        }
        // Send block request
        Hash hashes[] = (Hash[]) list.toArray(new Hash[list.size()]);
        // Hashes go out in iteration order, and an empty chain sends an empty locator.
        peer.send(new GetBlocksMessage(hashes, null));
    }

    /**
     * Each handler serves exactly one peer and reads and updates that peer's fields directly.
     */
    MessageHandler(Peer peer) {
        super();
        this.peer = peer;
    }

    /**
     * Peer.run calls this once for each message it reads, on the peer's receiver thread. The
     * version field alone is written under the peer's lock, because Peer.getVersion reads it under
     * that same lock.
     */
    public void handle(Message message) {
        Log.log(32, "Handling message: msg=" + message + ", peer=" + peer);
        if (message instanceof ConnectMessage) {
            if (!peer.initiator) {
                if (!peer.handshakeDone) {
                    ConnectMessage connectmessage = (ConnectMessage) message;
                    // check for connection from self
                    Log.log(16, "Connect message: nonce=" + connectmessage.nonce + ", my nonce=" + peer.nonce);
                    // A nonce equal to this peer's own is treated as a connection back to this
                    // node, so the connection is closed and the handshake never completes.
                    if (connectmessage.nonce == peer.nonce) {
                        // invalid connection
                        Log.log(16, "Terminating self-connection");
                        peer.disconnect();
                    } else {
                        // Setting the flag here lets the post-handshake block below run in this
                        // same call, so the ack is queued first, followed at once by the address
                        // and block requests.
                        peer.handshakeDone = true;
                        // remember peer version
                        synchronized (peer) {
                            peer.version = connectmessage.version;
                        }
                        Log.log(16, "Peer version: " + connectmessage.version);
                        // send connect ack
                        peer.send(new ConnectAckMessage(Node.getVersion()));
                    }
                } else {
                    // A second connect after the handshake breaks the protocol and closes the
                    // connection.
                    Log.log(-2147483616, "Redundant connect message received,");
                    peer.disconnect();
                }
            } else {
                Log.log(-2147483616, "Connect message received from non-initiator");
                peer.disconnect();
            }
        } else if (message instanceof ConnectAckMessage) {
            // The initiator finishes its handshake on the ack and takes the peer's version from
            // it; no reply is sent.
            if (peer.initiator) {
                if (!peer.handshakeDone) {
                    ConnectAckMessage connectackmessage = (ConnectAckMessage) message;
                    peer.handshakeDone = true;
                    // remember peer version
                    synchronized (peer) {
                        peer.version = connectackmessage.version;
                    }
                    Log.log(16, "Peer version: " + connectackmessage.version);
                } else {
                    Log.log(-2147483616, "Redundant connect ack message received");
                    peer.disconnect();
                }
            } else {
                Log.log(-2147483616, "Connect acknowledge message received when not initiator");
                peer.disconnect();
            }
        }
        // This runs for every message once handshakeDone is set, including the connect or ack that
        // has just set it.
        if (peer.handshakeDone) {
            // Each flag makes its request go out once per connection, on the first message handled
            // after the handshake.
            if (!peer.addressesRequested) {
                // ask for addresses
                peer.send(new GetAddressesMessage());
                peer.addressesRequested = true;
            }
            if (!peer.blocksRequested) {
                // ask for blocks
                requestBlocks();
                peer.blocksRequested = true;
            }
            if ((message instanceof ConnectMessage) || (message instanceof ConnectAckMessage)) {
                // ignore redundant connect/connect ack messages
            } else if (message instanceof PingMessage) {
                // send pong message in response to ping
                peer.send(new PongMessage());
            } else if (message instanceof PongMessage) {
                // no action
            } else if (message instanceof GetAddressesMessage) {
                // Replies with at most ADDRESSES_MAX known addresses. An entry with no timestamp
                // gets a newly created Timestamp, so every item carries one.
                AddressTimestamp addresses[] = peer.node.getAddressBook().getAddresses(peer.parameters.ADDRESSES_MAX);
                AddressesMessage.Item items[] = new AddressesMessage.Item[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    AddressTimestamp addresstimestamp = addresses[i];
                    Timestamp timestamp = addresstimestamp.getTimestamp();
                    if (timestamp == null) {
                        timestamp = new Timestamp();
                    }
                    items[i] = new AddressesMessage.Item(addresstimestamp.getAddress(), timestamp);
                }
                // send addresses in response message
                peer.send(new AddressesMessage(items));
            } else if (message instanceof AddressesMessage) {
                AddressesMessage received = (AddressesMessage) message;
                AddressesMessage.Item receivedItems[] = received.items;
                // An oversized list is dropped whole and logged, but the connection stays open.
                if (receivedItems.length > peer.parameters.ADDRESSES_MAX) {
                    Log.log(-2147483616, "Too many addresses in AddressesMessage: " + message);
                    return;
                }
                // save received addresses in address manager
                AddressManager addressmanager = peer.node.getAddressBook();
                for (AddressesMessage.Item item : receivedItems) {
                    // Each item's timestamp is turned into a Date through its millisecond time
                    // before it is stored.
                    addressmanager.addAddress(item.address, new Date(item.timestamp.getTime()));
                }
            } else if (message instanceof InventoryMessage) {
                // Announced items not yet held are requested in a single GetDataMessage; items
                // already held and unknown types are skipped.
                InventoryMessage inventorymessage = (InventoryMessage) message;
                InventoryItem inventoryItems[] = inventorymessage.items;
                if (inventoryItems.length > peer.parameters.INVENTORY_MAX) {
                    Log.log(-2147483616, "Too many items (" + inventoryItems.length + ") in InventoryMessage: " + message);
                    return;
                }
                List list = new ArrayList();
                for (InventoryItem inventoryitem : inventoryItems) {
                    // item type 1 is a block, 2 a transaction
                    if (inventoryitem.type == InventoryItem.BLOCK_TYPE) {
                        Log.log(32, "\tBlock: " + inventoryitem.hash);
                        NodeBlock block = peer.chain.getBlock(inventoryitem.hash);
                        if (block == null) {
                            Log.log(32, "Request block: " + inventoryitem.hash);
                            list.add(inventoryitem);
                        }
                    } else if (inventoryitem.type == InventoryItem.TRANSACTION_TYPE) {
                        Log.log(32, "\tTransaction: " + inventoryitem.hash);
                        NodeTransaction transaction = peer.node.getBlockTree().getTransaction(inventoryitem.hash);
                        if (transaction == null) {
                            Log.log(32, "Request transaction: " + inventoryitem.hash);
                            list.add(inventoryitem);
                        }
                    } else {
                        Log.log(-2147483616, "Unknown item type (" + inventoryitem.type + ") in inventory message");
                    }
                }

                if (list.size() > 0) {
                    peer.send(new GetDataMessage((InventoryItem[]) list.toArray(new InventoryItem[list.size()])));
                }
                // A full inventory that still held new items suggests the peer has more blocks
                // beyond this batch, so a fresh locator is sent. A full batch of items already
                // held sends nothing more.
                if (inventorymessage.items.length == peer.parameters.INVENTORY_MAX && list.size() > 0) {
                    requestBlocks();
                }
            } else if (message instanceof GetDataMessage) {
                // Each item found is sent in its own message. Anything not sent goes back in one
                // NotFoundMessage, including every block when this node is not a NetworkServer and
                // every item of unknown type.
                GetDataMessage getdatamessage = (GetDataMessage) message;
                InventoryItem requestedItems[] = getdatamessage.items;
                if (requestedItems.length > peer.parameters.INVENTORY_MAX) {
                    Log.log(-2147483616, "Too many items (" + requestedItems.length + ") in GetDataMessage: " + message);
                    return;
                }
                List notFound = new ArrayList();
                for (InventoryItem inventoryitem : requestedItems) {
                    // item type 1 is a block, 2 a transaction
                    if (inventoryitem.type == InventoryItem.BLOCK_TYPE) {
                        NodeBlock block = peer.chain.getBlock(inventoryitem.hash);
                        if (block != null && (peer.node instanceof NetworkServer)) {
                            Log.log(32, "Send block: " + block.getHash());
                            peer.send(new BlockMessage(block.toBlock()));
                            continue;
                        }
                        notFound.add(inventoryitem);
                    } else if (inventoryitem.type == InventoryItem.TRANSACTION_TYPE) {
                        NodeTransaction transaction = peer.node.getBlockTree().getTransaction(inventoryitem.hash);
                        if (transaction != null) {
                            Log.log(32, "Send transaction: " + transaction.getHash());
                            peer.send(new TransactionMessage(transaction.toTransaction()));
                            continue;
                        }
                        notFound.add(inventoryitem);
                    } else {
                        Log.log(-2147483616, "Unknown item type (" + inventoryitem.type + ") in get data message");
                        notFound.add(inventoryitem);
                    }
                }

                if (notFound.size() > 0) {
                    InventoryItem notFoundItems[] = (InventoryItem[]) notFound.toArray(new InventoryItem[0]);
                    peer.send(new NotFoundMessage(notFoundItems));
                }
            } else if (message instanceof BlockMessage) {
                BlockMessage blockmessage = (BlockMessage) message;
                // The block is added before the orphan check, so the chain holds it even while its
                // parent is missing.
                NodeBlock received = new NodeBlock(blockmessage.block);
                Log.log(32, "Received block: " + received.getHash());
                peer.chain.addBlock(received);
                if (peer.chain.isOrphan(received)) {
                    // walk back to the earliest known orphan ancestor of this block
                    NodeBlock earliest;
                    NodeBlock previous;
                    // The loop steps back while the parent is held and is itself an orphan, and it
                    // stops at the first parent that is missing or not an orphan. For X <- Y <-
                    // received, with Y a held orphan and X unknown, earliest ends at Y and X's
                    // hash is requested.
                    for (earliest = received; (previous = peer.chain.getBlock(earliest.getPrevHash())) != null && peer.chain.isOrphan(previous); earliest = previous)
                        ;
                    Hash hash = earliest.getPrevHash();
                    Log.log(32, "Request predecessor of orphan block: " + hash);
                    InventoryItem inventoryitem = new InventoryItem(InventoryItem.BLOCK_TYPE, hash);
                    peer.send(new GetDataMessage(new InventoryItem[]{inventoryitem}));
                    // A fresh locator also goes out so the peer can answer with an inventory that
                    // fills the gap.
                    requestBlocks();
                }
            } else if (message instanceof TransactionMessage) {
                TransactionMessage transactionmessage = (TransactionMessage) message;
                // build transaction and add it to the chain
                NodeTransaction transaction = new NodeTransaction(transactionmessage.transaction);
                // No reply is sent for a received transaction.
                peer.node.getBlockTree().addTransaction(transaction);
                Log.log(32, "Received transaction: " + transaction.getHash());
            } else if (message instanceof GetBlocksMessage) {
                // only servers respond to this request
                if (!(peer.node instanceof NetworkServer)) {
                    return;
                }
                GetBlocksMessage getblocksmessage = (GetBlocksMessage) message;
                NodeBlock startBlock = null;
                Hash locator[] = getblocksmessage.locator;
                Hash stop = getblocksmessage.stop;
                // The first locator hash naming a held block still in the block tree becomes the
                // start, so earlier locator entries take priority.
                for (Hash hash : locator) {
                    NodeBlock block;
                    if ((block = peer.chain.getBlock(hash)) != null && block.getBlockTree() != null && block.isInBlockTree()) {
                        startBlock = block; // found a block on the main chain matching one in the locator
                        break;
                    }
                }

                // With no locator match, the inventory runs back to the genesis block.
                if (startBlock == null) {
                    startBlock = peer.chain.getGenesis();
                }
                // create inventory message
                List inventory = new LinkedList();
                Iterator iterator = peer.chain.iterateMainChain();
                while (iterator.hasNext()) {
                    NodeBlock block = (NodeBlock) iterator.next();
                    // A null stop, as requestBlocks sends, matches no block under the equals
                    // contract, so the list is never cleared.
                    Hash hash = block.getHash();
                    // is this the stop block?
                    if (hash.equals(stop)) {
                        // do not include successor blocks in inventory
                        inventory.clear();
                    }
                    // prepend block, keeping at most 100 items
                    inventory.add(0, new InventoryItem(InventoryItem.BLOCK_TYPE, hash));
                    // Items are prepended, so the list runs opposite to iteration order, and
                    // removing the last entry drops the earliest one iterated. With INVENTORY_MAX
                    // 3 and blocks A, B, C, D, S yielded, S being the start: [A], [B,A], [C,B,A],
                    // [D,C,B], [S,D,C].
                    if (inventory.size() > peer.parameters.INVENTORY_MAX) {
                        inventory.remove(inventory.size() - 1);
                    }
                    // is this the highest block in both chains?
                    if (hash.equals(startBlock.getHash())) {
                        // The start block itself is included. If it never appears in the
                        // iteration, the loop runs through the whole main chain.
                        break;
                    }
                }

                InventoryItem inventoryArray[] = (InventoryItem[]) inventory.toArray(new InventoryItem[inventory.size()]);
                // send inventory message
                peer.send(new InventoryMessage(inventoryArray));
            } else {
                // Any other message type is logged and ignored, and the connection stays open.
                Log.log(-2147483616, "Unknown message received: msg=" + message + ", peer=" + peer);
            }
        } else {
            // Connect and ack messages that were rejected have already been dealt with above, so
            // only other message types are handled here.
            if (!(message instanceof ConnectMessage) && !(message instanceof ConnectAckMessage)) {
                Log.log(-2147483616, "Message received before connect handshake complete: " + message);
                peer.disconnect();
            }
        }
    }

    // parent peer
    final Peer peer;
}
