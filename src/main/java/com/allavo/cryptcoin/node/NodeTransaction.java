package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinAddress;
import com.allavo.cryptcoin.protocol.CoinAmount;
import com.allavo.cryptcoin.protocol.Hash;
import com.allavo.cryptcoin.protocol.Hashable;
import com.allavo.cryptcoin.protocol.Parameters;
import com.allavo.cryptcoin.protocol.Transaction;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A transaction that transfers coins from one address to another
 */
public class NodeTransaction implements Hashable {

    /**
     * The hash
     */
    private transient Hash hash;

    /**
     * The block that contains this transaction
     */
    private transient NodeBlock block;

    /**
     * The inputs (previous transactions)
     */
    protected NodeTransactionInput[] inputs;

    /**
     * The outputs (new addresses)
     */
    protected NodeTransactionOutput[] outputs;

    /**
     * Constructs a <code>NodeTransaction</code>.
     *
     * @param tx the protocol transaction on which this is to be built
     */
    public NodeTransaction(Transaction tx) {
        // Each protocol input and output is wrapped one-to-one, in the same order.
        inputs = new NodeTransactionInput[tx.inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = new NodeTransactionInput(tx.inputs[i]);
        }
        outputs = new NodeTransactionOutput[tx.outputs.length];
        for (int i = 0; i < outputs.length; i++) {
            outputs[i] = new NodeTransactionOutput(tx.outputs[i]);
        }
    }

    /**
     * Returns the hash of the transaction
     *
     * @return the hash of the transaction
     */
    @Override
    public Hash getHash() {
        if (hash == null) {
            // The hash is computed lazily from the protocol form and then cached. It is transient,
            // so it is recomputed after deserialization.
            hash = this.toTransaction().getHash();
        }
        return hash;
    }

    /**
     * Verifies all transaction signatures
     *
     * @return true if the signatures are valid, or false otherwise
     */
    private boolean verifySignatures() {
        Hash transactionHash;
        Signature sig;

        transactionHash = this.getHash();
        for (int i = 0; i < inputs.length; i++) {
            PublicKey key;
            NodeTransactionInput input;

            input = inputs[i];
            key = input.publicKey;
            try {
                // NONEwithRSA verifies against the raw hash bytes without digesting them again.
                // Every input must sign the same transaction hash.
                sig = java.security.Signature.getInstance("NONEwithRSA");
                sig.initVerify(key);
                sig.update(transactionHash.getBytes());
                if (!sig.verify(input.signature.getBytes()))
                    return false;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (SignatureException e) {
                // A bad key or signature format makes the signature invalid.
                return false;
            } catch (InvalidKeyException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns all the transaction inputs (spending transactions) as a <code>List</code>
     *
     * @return the immutable list
     */
    public final List<NodeTransactionInput> getInputs() {
        // A read-only view over the array itself, not a copy.
        return Collections.unmodifiableList(Arrays.asList(inputs));
    }

    /**
     * Returns all the transaction outputs (new owners) as a <code>List</code>
     *
     * @return the immutable list
     */
    public final List<NodeTransactionOutput> getOutputs() {
        return Collections.unmodifiableList(Arrays.asList(outputs));
    }

    /**
     * Gets the block containing this transaction
     *
     * @return the block, or null
     */
    public final NodeBlock getBlock() {
        return block;
    }

    /**
     * Sets the block containing this transaction
     *
     * @param block the block
     */
    public final void setBlock(NodeBlock block) {
        this.block = block;
    }

    /**
     * Validates the transaction and returns an error message, or null.
     *
     * @param inBlock Whether the transaction is in a block
     * @return an error message, or null
     */
    public String validate(boolean inBlock) {
        CoinAmount tFee;

        // The structural checks come first, so the later steps can dereference these fields.
        for (NodeTransactionInput in : this.inputs) {
            if (in.providerHash == null) {
                return "Transaction input has null provider hash";
            }
            if (in.publicKey == null) {
                return "Transaction input has null public key";
            }
            if (in.signature == null) {
                return "Transaction input has null signature";
            }
        }
        for (NodeTransactionOutput tout : this.outputs) {
            if (tout.address == null) {
                return "Transaction output has null address";
            }
            if (tout.amount == null) {
                return "Transaction output has null amount";
            }
        }
        if (this.outputs.length == 0) {
            return "Transaction has no outputs";
        }
        // A coinbase must have no inputs, and every other transaction at least one.
        if (!(this instanceof CoinbaseNode)) {
            if (this.inputs.length == 0) {
                return "Non-coinbase transaction has no inputs";
            }
        } else {
            if (this.inputs.length > 0) {
                return "Coinbase transaction has nonzero number of inputs";
            }
        }
        if (this.inputs.length > Parameters.getInstance().TRANSACTION_MAX_INPUTS) {
            return "Transaction has too many inputs (" + this.inputs.length + "), max is " + Parameters.getInstance().TRANSACTION_MAX_INPUTS;
        }
        if (this.outputs.length > Parameters.getInstance().TRANSACTION_MAX_OUTPUTS) {
            return "Transaction has too many outputs (" + this.outputs.length + "), max is " + Parameters.getInstance().TRANSACTION_MAX_OUTPUTS;
        }

        CoinAmount outputSum = CoinAmount.ZERO;
        Iterator i = getOutputs().iterator();
        while (i.hasNext()) {
            NodeTransactionOutput output;
            output = (NodeTransactionOutput) i.next();
            // Zero and negative amounts are both rejected. outputSum is used for the fee check
            // further down.
            if (output.getAmount().compareTo(CoinAmount.ZERO) <= 0) {
                return "Transaction output amount (" + output.getAmount() + ") is not positive";
            }
            outputSum = outputSum.creditBy(output.getAmount());
        }

        // If we don't need to do a full validation, stop now.
        if (!inBlock)
            return null;

        if (this.block == null) {
            return "Transaction is not part of a block";
        }

        if (!verifySignatures()) {
            return "Transaction has one or more invalid signatures";
        }

        // Calculate transaction fee
        CoinAmount feeSum;
        NodeTransaction inputTrans;

        // A coinbase starts at the block reward, and with no inputs the fee is reward minus
        // outputs. For example, with a reward of 50, outputs of 30 and 20 pass, while 30 and 25
        // give -5 and fail.
        if (this instanceof CoinbaseNode)
            feeSum = Parameters.getInstance().BLOCK_CREATION_REWARD;
        else
            feeSum = CoinAmount.ZERO;

        Iterator inputIterator = this.getInputs().iterator();
        while (inputIterator.hasNext()) {
            NodeTransactionInput input;

            // Validate input
            input = (NodeTransactionInput) inputIterator.next();
            inputTrans = input.getPreviousTransaction();
            // Previous transactions must already be linked with setPreviousTransaction. An
            // unresolved link fails here.
            if (inputTrans == null) {
                return "No previous transaction (" + input.getProviderHash() + ") for input";
            }

            int outputIndex = input.getProviderIndex();
            // Must come before getAmount, which indexes the outputs of the previous transaction.
            if (outputIndex < 0 || outputIndex >= inputTrans.outputs.length) {
                return "Index (" + outputIndex + ") is not a valid output index for transaction " + inputTrans.getHash();
            }
            CoinAddress lastOwner = inputTrans.outputs[outputIndex].address;

            NodeBlock inputBlock = inputTrans.block;
            // Checked before the coinbase maturity test, which reads this block's height.
            if (inputBlock == null) {
                return "Input transaction (" + inputTrans.getHash() + ") is not in a block";
            }

            // Fee amount
            if (input.getAmount().compareTo(CoinAmount.ZERO) <= 0) {
                return "Input amount (" + input.getAmount() + ") is not positive";
            }
            feeSum = feeSum.creditBy(input.getAmount()); // Credit the fees

            // Check credibility of input transaction
            CoinAddress newOwner = new CoinAddress(input.getPublicKey(), null);
            if (!lastOwner.equals(newOwner)) {
                return "Address (" + newOwner + ") does not match previous output address (" + lastOwner + ")";
            }
            if (inputTrans instanceof CoinbaseNode) {
                // A coinbase needs 3 blocks of depth. One at height 8 may be spent from height 11
                // but not from height 10.
                if (this.block.getHeight() < inputTrans.block.getHeight() + Parameters.getInstance().COINBASE_MATURITY) {
                    return "Premature attempt to spend coinbase transaction (" + inputTrans.getHash() + "): " + (this.block.getHeight() - inputTrans.block.getHeight()) + " confirmations, " + Parameters.getInstance().COINBASE_MATURITY + " required";
                }
            }
        }

        // Calculate balance
        tFee = feeSum.debitBy(outputSum);
        // A fee of zero is allowed.
        if (tFee.compareTo(CoinAmount.ZERO) < 0) {
            return "Transaction fee (" + tFee + ") is negative";
        }

        // Everything's fine
        return null;

    }

    /**
     * Returns this <code>NodeTransaction</code> in protocol format.
     *
     * @return the transaction as a protocol transaction
     */
    public Transaction toTransaction() {
        Transaction t;

        t = new Transaction();
        t.inputs = new Transaction.Input[this.inputs.length];
        for (int i = 0; i < this.inputs.length; i++) {
            t.inputs[i] = this.inputs[i].toProtocolInput();
        }
        t.outputs = new Transaction.Output[this.outputs.length];
        for (int i = 0; i < this.outputs.length; i++) {
            t.outputs[i] = this.outputs[i].toProtocolOutput();
        }
        return t;
    }

    /**
     * Returns a String version of the transaction.
     *
     * @return the String
     */
    @Override
    public String toString() {
        String ret;

        ret = "Transaction: ";
        ret += "hash=" + this.getHash();
        ret += ", #inputs(" + this.inputs.length + ")";
        ret += ", #outputs(" + this.outputs.length + ")\n";
        for (Object input : this.getInputs()) {
            ret += "\t[" + input + "]\n";
        }
        for (Object output : this.getOutputs()) {
            ret += "\t[" + output + "]\n";
        }

        return ret;
    }

    /**
     * Returns a hash code for this instance
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since both rest on getHash.
        return getHash().hashCode();
    }

    /**
     * Checks for equality
     * @param obj the instance to be compared with this one
     * @return true if obj represents the same data as the NodeTransaction, otherwise false
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Exact class match, so a CoinbaseNode never equals a plain NodeTransaction with the same
        // hash.
        if (obj.getClass() != this.getClass())
            return false;
        Hashable h;
        h = (Hashable) obj;
        return h.getHash().equals(this.getHash());
    }
}
