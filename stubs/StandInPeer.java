package stubs;

import com.allavo.cryptcoin.protocol.Block;
import com.allavo.cryptcoin.protocol.BlockMessage;
import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.CoinbaseTransaction;
import com.allavo.cryptcoin.protocol.ConnectAckMessage;
import com.allavo.cryptcoin.protocol.ConnectMessage;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Message;
import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Timestamp;
import com.allavo.cryptcoin.protocol.Transaction;
import com.allavo.cryptcoin.protocol.TransactionMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the rest of the Cryptcoin network: the miners and wallets are other programs that
 * cannot be had here. This one peer connects to a node, mines blocks on the genesis block with
 * real proof of work, pays coinbases on to a second address, and sends each block and a last
 * pending transaction over the wire. Every run starts from genesis with a new key pair.
 *
 * Usage: StandInPeer [host [port]] N, with host localhost and port 40800 by default and N, the
 * number of blocks, from 1 to 9.
 */
public final class StandInPeer
{
	/** The part of each spent coinbase paid to the second address. */
	private static final long PAYMENT = 60;

	private static final Parameters PARAMETERS = Parameters.getInstance();

	private final Random random = new Random();

	/** The key pair whose address the coinbases pay to. */
	public final KeyPair keys;

	/** The address of the key pair. */
	public final CoinAddress address;

	/** The second address, which each spend pays part to. */
	public final CoinAddress payee;

	public StandInPeer() throws GeneralSecurityException
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance(PARAMETERS.KEYPAIR_ALGORITHM);
		keys = generator.generateKeyPair();
		address = new CoinAddress(keys.getPublic(), "Stand-in peer");
		payee = new CoinAddress(generator.generateKeyPair().getPublic(), "Stand-in payee");
	}

	/**
	 * Tries nonces until the block hash has the claimed number of leading zero bits.
	 */
	public Block mine(Hash prevHash, Timestamp timestamp, int difficulty, Transaction... transactions)
	{
		for (int nonce = 0; ; ++nonce) {
			Block block = new Block();
			block.prevHash = prevHash;
			block.creatorID = "Stand-in peer";
			block.timestamp = timestamp;
			block.difficulty = difficulty;
			block.nonce = nonce;
			block.transactions = transactions;
			if (block.getHash().numZeroes() >= difficulty)
				return block;
		}
	}

	/**
	 * @return a coinbase with a random nonce, paying the block creation reward to this peer.
	 */
	public CoinbaseTransaction coinbase()
	{
		CoinbaseTransaction coinbase = new CoinbaseTransaction();
		coinbase.nonce = random.nextLong();
		coinbase.inputs = new Transaction.Input[0];
		coinbase.outputs = new Transaction.Output[] {output(address, PARAMETERS.BLOCK_CREATION_REWARD)};
		return coinbase;
	}

	/**
	 * @return a signed transaction spending the first output of the provider: the payment to the
	 * second address and the rest back to this peer.
	 */
	public Transaction spend(Transaction provider, long payment)
	{
		Transaction.Input input = new Transaction.Input();
		input.providerHash = provider.getHash();
		input.providerIndex = 0;
		input.publicKey = keys.getPublic();
		Transaction transaction = new Transaction();
		transaction.inputs = new Transaction.Input[] {input};
		transaction.outputs = new Transaction.Output[] {output(payee, new CoinAmount(payment)),
				output(address, provider.outputs[0].amount.debitBy(new CoinAmount(payment)))};
		transaction.signInputs(new PrivateKey[] {keys.getPrivate()});
		return transaction;
	}

	private static Transaction.Output output(CoinAddress address, CoinAmount amount)
	{
		Transaction.Output output = new Transaction.Output();
		output.address = address;
		output.amount = amount;
		return output;
	}

	/**
	 * Mines n blocks at the initial difficulty, the first on prevHash and each on the one before;
	 * from the 4th on, a block also spends the coinbase of three blocks earlier.
	 */
	public List<Block> mineChain(Hash prevHash, int n)
	{
		List<Block> blocks = new ArrayList<>();
		for (int i = 0; i < n; ++i) {
			Transaction[] transactions = {coinbase()};
			if (i >= PARAMETERS.COINBASE_MATURITY)
				transactions = new Transaction[] {transactions[0],
						spend(blocks.get(i - PARAMETERS.COINBASE_MATURITY).transactions[0], PAYMENT)};
			Block block = mine(prevHash, new Timestamp(), PARAMETERS.INITIAL_DIFFICULTY, transactions);
			blocks.add(block);
			prevHash = block.getHash();
		}
		return blocks;
	}

	/**
	 * @return a BlockMessage for each block, then a TransactionMessage for each transaction.
	 */
	public static List<Message> messages(List<Block> blocks, Transaction... transactions)
	{
		List<Message> messages = new ArrayList<>();
		for (Block block : blocks)
			messages.add(new BlockMessage(block));
		for (Transaction transaction : transactions)
			messages.add(new TransactionMessage(transaction));
		return messages;
	}

	/**
	 * Connects to a node, waits for its answer to the ConnectMessage, sends the messages, then
	 * reads until the node closes the connection, so that it has taken every message.
	 */
	public void send(NetworkAddress node, List<Message> messages) throws IOException, ClassNotFoundException
	{
		try (Socket socket = node.connect()) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new ConnectMessage("Stand-in peer params " + PARAMETERS.VERSION, random.nextLong()));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (!(in.readObject() instanceof ConnectAckMessage)) {
				// the node may ask for addresses and blocks first; this peer does not answer
			}
			for (Message message : messages) {
				out.writeObject(message);
				out.flush();
				if (message instanceof BlockMessage)
					System.out.println("Sent block " + ((BlockMessage) message).block.getHash());
				else
					System.out.println("Sent transaction " + ((TransactionMessage) message).transaction.getHash());
			}
			socket.shutdownOutput();
			try {
				for (;;)
					in.readObject();
			}
			catch (IOException e) {
				// the node has read to the end and closed the connection
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		int n = args.length == 0 || args.length > 3 ? 0 : Integer.parseInt(args[args.length - 1]);
		if (n < 1 || n > 9) {
			System.err.println("Usage: StandInPeer [host [port]] N, N from 1 to 9");
			System.exit(2);
		}
		String host = args.length > 1 ? args[0] : "localhost";
		int port = args.length > 2 ? Integer.parseInt(args[1]) : PARAMETERS.DEFAULT_PORT;

		StandInPeer peer = new StandInPeer();
		List<Block> blocks = peer.mineChain(PARAMETERS.getGenesisBlock().getHash(), n);
		Transaction[] pending = {};
		if (n >= PARAMETERS.COINBASE_MATURITY)
			pending = new Transaction[] {peer.spend(blocks.get(n - PARAMETERS.COINBASE_MATURITY).transactions[0], PAYMENT)};
		peer.send(new NetworkAddress(host, port), messages(blocks, pending));
	}
}
