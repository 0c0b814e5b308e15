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

    private void requestBlocks() {
        // collect main chain block hashes, doubling the step after the first ten
        LinkedList list = new LinkedList();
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
        GetBlocksMessage getblocksmessage = new GetBlocksMessage(hashes, null);
        peer.send(getblocksmessage);
    }

    MessageHandler(Peer peer) {
        super();
        this.peer = peer;
    }

    public void handle(Message message) {
        Log.log(32, new StringBuilder().append("Handling message: msg=").append(message).append(", peer=").append(peer).toString());
        if (message instanceof ConnectMessage) {
            if (!peer.initiator) {
                if (!peer.handshakeDone) {
                    ConnectMessage connectmessage = (ConnectMessage) message;
                    // check for connection from self
                    Log.log(16, new StringBuilder().append("Connect message: nonce=").append(connectmessage.nonce).append(", my nonce=").append(peer.nonce).toString());
                    if (connectmessage.nonce == peer.nonce) {
                        // invalid connection
                        Log.log(16, "Terminating self-connection");
                        peer.disconnect();
                    } else {
                        peer.handshakeDone = true;
                        // remember peer version
                        synchronized (peer) {
                            peer.version = connectmessage.version;
                        }
                        Log.log(16, new StringBuilder().append("Peer version: ").append(connectmessage.version).toString());
                        // send connect ack
                        peer.send(new ConnectAckMessage(Node.getVersion()));
                    }
                } else {
                    Log.log(-2147483616, "Redundant connect message received,");
                    peer.disconnect();
                }
            } else {
                Log.log(-2147483616, "Connect message received from non-initiator");
                peer.disconnect();
            }
        } else if (message instanceof ConnectAckMessage) {
            if (peer.initiator) {
                if (!peer.handshakeDone) {
                    ConnectAckMessage connectackmessage = (ConnectAckMessage) message;
                    peer.handshakeDone = true;
                    // remember peer version
                    synchronized (peer) {
                        peer.version = connectackmessage.version;
                    }
                    Log.log(16, new StringBuilder().append("Peer version: ").append(connectackmessage.version).toString());
                } else {
                    Log.log(-2147483616, "Redundant connect ack message received");
                    peer.disconnect();
                }
            } else {
                Log.log(-2147483616, "Connect acknowledge message received when not initiator");
                peer.disconnect();
            }
        }
        if (peer.handshakeDone) {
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
                AddressesMessage addressesmessage = new AddressesMessage(items);
                peer.send(addressesmessage);
            } else if (message instanceof AddressesMessage) {
                AddressesMessage received = (AddressesMessage) message;
                AddressesMessage.Item receivedItems[] = received.items;
                if (receivedItems.length > peer.parameters.ADDRESSES_MAX) {
                    Log.log(-2147483616, new StringBuilder().append("Too many addresses in AddressesMessage: ").append(message).toString());
                    return;
                }
                // save received addresses in address manager
                AddressManager addressmanager = peer.node.getAddressBook();
                AddressesMessage.Item itemArray[] = receivedItems;
                int j = itemArray.length;
                for (int i = 0; i < j; i++) {
                    AddressesMessage.Item item = itemArray[i];
                    addressmanager.addAddress(item.address, new Date(item.timestamp.getTime()));
                }
            } else if (message instanceof InventoryMessage) {
                InventoryMessage inventorymessage = (InventoryMessage) message;
                InventoryItem inventoryItems[] = inventorymessage.items;
                if (inventoryItems.length > peer.parameters.INVENTORY_MAX) {
                    Log.log(-2147483616, new StringBuilder().append("Too many items (").append(inventoryItems.length).append(") in InventoryMessage: ").append(message).toString());
                    return;
                }
                List list = new ArrayList();
                InventoryItem inventoryArray[] = inventoryItems;
                int k = inventoryArray.length;
                for (int i = 0; i < k; i++) {
                    InventoryItem inventoryitem = inventoryArray[i];
                    // item type 1 is a block, 2 a transaction
                    if (inventoryitem.type == InventoryItem.BLOCK_TYPE) {
                        Log.log(32, new StringBuilder().append("\tBlock: ").append(inventoryitem.hash).toString());
                        NodeBlock block = peer.chain.getBlock(inventoryitem.hash);
                        if (block == null) {
                            Log.log(32, new StringBuilder().append("Request block: ").append(inventoryitem.hash).toString());
                            list.add(inventoryitem);
                        }
                    } else if (inventoryitem.type == InventoryItem.TRANSACTION_TYPE) {
                        Log.log(32, new StringBuilder().append("\tTransaction: ").append(inventoryitem.hash).toString());
                        NodeTransaction transaction = peer.node.getBlockTree().getTransaction(inventoryitem.hash);
                        if (transaction == null) {
                            Log.log(32, new StringBuilder().append("Request transaction: ").append(inventoryitem.hash).toString());
                            list.add(inventoryitem);
                        }
                    } else {
                        Log.log(-2147483616, new StringBuilder().append("Unknown item type (").append(inventoryitem.type).append(") in inventory message").toString());
                    }
                }

                if (list.size() > 0) {
                    GetDataMessage getdatamessage = new GetDataMessage((InventoryItem[]) list.toArray(new InventoryItem[list.size()]));
                    peer.send(getdatamessage);
                }
                if (inventorymessage.items.length == peer.parameters.INVENTORY_MAX && list.size() > 0) {
                    requestBlocks();
                }
            } else if (message instanceof GetDataMessage) {
                GetDataMessage getdatamessage = (GetDataMessage) message;
                InventoryItem requestedItems[] = getdatamessage.items;
                if (requestedItems.length > peer.parameters.INVENTORY_MAX) {
                    Log.log(-2147483616, new StringBuilder().append("Too many items (").append(requestedItems.length).append(") in GetDataMessage: ").append(message).toString());
                    return;
                }
                List notFound = new ArrayList();
                InventoryItem requestedArray[] = requestedItems;
                int l = requestedArray.length;
                for (int i = 0; i < l; i++) {
                    InventoryItem inventoryitem = requestedArray[i];
                    // item type 1 is a block, 2 a transaction
                    if (inventoryitem.type == InventoryItem.BLOCK_TYPE) {
                        NodeBlock block = peer.chain.getBlock(inventoryitem.hash);
                        if (block != null && (peer.node instanceof NetworkServer)) {
                            Log.log(32, new StringBuilder().append("Send block: ").append(block.getHash()).toString());
                            peer.send(new BlockMessage(block.toBlock()));
                            continue;
                        }
                        notFound.add(inventoryitem);
                    } else if (inventoryitem.type == InventoryItem.TRANSACTION_TYPE) {
                        NodeTransaction transaction = peer.node.getBlockTree().getTransaction(inventoryitem.hash);
                        if (transaction != null) {
                            Log.log(32, new StringBuilder().append("Send transaction: ").append(transaction.getHash()).toString());
                            peer.send(new TransactionMessage(transaction.toTransaction()));
                            continue;
                        }
                        notFound.add(inventoryitem);
                    } else {
                        Log.log(-2147483616, new StringBuilder().append("Unknown item type (").append(inventoryitem.type).append(") in get data message").toString());
                        notFound.add(inventoryitem);
                    }
                }

                if (notFound.size() > 0) {
                    InventoryItem notFoundItems[] = new InventoryItem[0];
                    notFoundItems = (InventoryItem[]) notFound.toArray(notFoundItems);
                    peer.send(new NotFoundMessage(notFoundItems));
                }
            } else if (message instanceof BlockMessage) {
                BlockMessage blockmessage = (BlockMessage) message;
                NodeBlock received = new NodeBlock(blockmessage.block);
                Log.log(32, new StringBuilder().append("Received block: ").append(received.getHash()).toString());
                peer.chain.addBlock(received);
                if (peer.chain.isOrphan(received)) {
                    // walk back to the earliest known orphan ancestor of this block
                    NodeBlock earliest;
                    NodeBlock previous;
                    for (earliest = received; (previous = peer.chain.getBlock(earliest.getPrevHash())) != null && peer.chain.isOrphan(previous); earliest = previous)
                        ;
                    Hash hash = earliest.getPrevHash();
                    Log.log(32, new StringBuilder().append("Request predecessor of orphan block: ").append(hash).toString());
                    InventoryItem inventoryitem = new InventoryItem(InventoryItem.BLOCK_TYPE, hash);
                    peer.send(new GetDataMessage(new InventoryItem[]{inventoryitem}));
                    requestBlocks();
                }
            } else if (message instanceof TransactionMessage) {
                TransactionMessage transactionmessage = (TransactionMessage) message;
                // build transaction and add it to the chain
                NodeTransaction transaction = new NodeTransaction(transactionmessage.transaction);
                peer.node.getBlockTree().addTransaction(transaction);
                Log.log(32, new StringBuilder().append("Received transaction: ").append(transaction.getHash()).toString());
            } else if (message instanceof GetBlocksMessage) {
                // only servers respond to this request
                if (!(peer.node instanceof NetworkServer)) {
                    return;
                }
                GetBlocksMessage getblocksmessage = (GetBlocksMessage) message;
                NodeBlock startBlock = null;
                Hash locator[] = getblocksmessage.locator;
                Hash stop = getblocksmessage.stop;
                Hash locatorArray[] = locator;
                int i = locatorArray.length;
                for (int j = 0; j < i; j++) {
                    Hash hash = locatorArray[j];
                    NodeBlock block;
                    if ((block = peer.chain.getBlock(hash)) != null && block.getBlockTree() != null && block.isInBlockTree()) {
                        startBlock = block; // found a block on the main chain matching one in the locator
                        break;
                    }
                }

                if (startBlock == null) {
                    startBlock = peer.chain.getGenesis();
                }
                // create inventory message
                List inventory = new LinkedList();
                Iterator iterator = peer.chain.iterateMainChain();
                while (iterator.hasNext()) {
                    NodeBlock block = (NodeBlock) iterator.next();
                    Hash hash = block.getHash();
                    // is this the stop block?
                    if (hash.equals(stop)) {
                        // do not include successor blocks in inventory
                        inventory.clear();
                    }
                    // prepend block, keeping at most 100 items
                    inventory.add(0, new InventoryItem(InventoryItem.BLOCK_TYPE, hash));
                    if (inventory.size() > peer.parameters.INVENTORY_MAX) {
                        inventory.remove(inventory.size() - 1);
                    }
                    // is this the highest block in both chains?
                    if (hash.equals(startBlock.getHash())) {
                        break;
                    }
                }

                InventoryItem inventoryArray[] = new InventoryItem[inventory.size()];
                inventoryArray = (InventoryItem[]) inventory.toArray(inventoryArray);
                InventoryMessage response = new InventoryMessage(inventoryArray);
                // send inventory message
                peer.send(response);
            } else {
                Log.log(-2147483616, new StringBuilder().append("Unknown message received: msg=").append(message).append(", peer=").append(peer).toString());
            }
        } else {
            if (!(message instanceof ConnectMessage) && !(message instanceof ConnectAckMessage)) {
                Log.log(-2147483616, new StringBuilder().append("Message received before connect handshake complete: ").append(message).toString());
                peer.disconnect();
            }
        }
    }

    // parent peer
    final Peer peer;
}
