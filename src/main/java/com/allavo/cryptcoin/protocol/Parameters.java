package com.allavo.cryptcoin.protocol;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This singleton class is the repository for the Cryptcoin system constants.
 */
public class Parameters 
{
	/** The system version. */
	public final String VERSION = "20130916";

	/** The default port used for communication. */
	public final int DEFAULT_PORT = 40800;
	
	/** A list of well-known node addresses. */
	private final List wellKnownNodes;
	
	/** The interval between pings, in milliseconds. */
	public final int PING_INTERVAL = 60000;
	
	/** The peer timeout, in milliseconds. */
	public final int PEER_TIMEOUT = 120000;
	
	/** The maximum number of addresses to send in an AddressesMessage. */
	public final int ADDRESSES_MAX = 10;
	
	/** The maximum number of inventory items to send in a message. */
	public final int INVENTORY_MAX = 100;

	/** When a miner creates a block, this is the self-reward for doing so,
	 *  in CryptCoins. */
	public final CoinAmount BLOCK_CREATION_REWARD = new CoinAmount(100);
	
	/** The allowed skew (in ms) between a claimed timestamp and the time of this machine. */
	public final long BLOCK_TIME_SKEW = 60000L;
	
	/** The maximum number of transaction inputs. */
	public final int TRANSACTION_MAX_INPUTS = 100;

	/** The maximum number of transaction outputs. */
	public final int TRANSACTION_MAX_OUTPUTS = 100;

	/** The coinbase maturity, in blocks. */
	public final int COINBASE_MATURITY = 3;
	
	/** This is the digest algorithm applied first when computing hashes. */
	public final String LONG_DIGEST_ALGORITHM = "SHA-256";
	
	/** This is the digest algorithm applied second when computing CoinAddress hashes. */
	public final String SHORT_DIGEST_ALGORITHM = "MD5";

	/** This is the algorithm for generating keypairs. */
	public final String KEYPAIR_ALGORITHM = "RSA";
	
	/** This is the algorithm for signing Transaction inputs. */
	public final String SIGNATURE_ALGORITHM = "NONEwithRSA";
	
	/** This is the initial difficulty level, an integer representing the
	 * number of leading zero bits required in a Block hash. */
	public final int INITIAL_DIFFICULTY = 18;
	
	/** The minimum difficulty. */
	public final int MINIMUM_DIFFICULTY = 8;
	
	/** The number of blocks between difficulty adjustments. */
	public final int DIFFICULTY_CHANGE_INTERVAL = 10;
	
	/** The target time between block creations, in milliseconds. */
	public final long BLOCK_CREATION_TIME = 60000;
	
	/** Used to compute the difficulty of a prospective Block. */
	public final int RECENT_WINDOW = 3;
	
	/** This is the singleton's instance. */
	private static Parameters instance;
	
	/**
	 * @return the singleton system parameters instance.
	 */
	public static Parameters getInstance()
	{
		if (instance == null) {
			instance = new Parameters();
		}
		return instance;
	}
	
	/* Private constructor for singleton. */
	private Parameters()
	{
		wellKnownNodes = new ArrayList();
		try {
	        wellKnownNodes.add(new NetworkAddress("node-a.example", DEFAULT_PORT));
	        wellKnownNodes.add(new NetworkAddress("node-b.example", DEFAULT_PORT));
		}
		catch (UnknownHostException e) {
		}
	}
	
	/**
	 * @return the well-known NetworkAddresses as an unmodifiable list.
	 */
	public List getWellKnownNodes()
	{
		return Collections.unmodifiableList(wellKnownNodes);
	}
	
	
	/** This is the Genesis Block, used as foundation for the blockchain. */
	private Block genesisBlock;
	
	/**
	 * @return the Genesis Block, which is used as foundation for the blockchain.
	 */
	public Block getGenesisBlock()
	{
		if (genesisBlock == null)
		{
			Block b = new Block();
			b.creatorID = "Cryptcoin God";
			b.difficulty = INITIAL_DIFFICULTY;
			b.nonce = 420645;
			b.prevHash = new Hash("");
			b.timestamp = new Timestamp(1378297618356L);
			
			CoinbaseTransaction tr = new CoinbaseTransaction();
			tr.inputs = new Transaction.Input[0];
			tr.outputs = new Transaction.Output[1];
			tr.nonce = 0L;
			
			Transaction.Output o = new Transaction.Output();
			o.address = new CoinAddress("ZHXAXgiXegwE0adsXP9kEf2uLJw=", "Cryptcoin God's wallet");
			o.amount = new CoinAmount(100);
			tr.outputs[0] = o;
			
			b.transactions = new Transaction[] {tr};	
			genesisBlock = b;
		}
		return genesisBlock;
	}
}
