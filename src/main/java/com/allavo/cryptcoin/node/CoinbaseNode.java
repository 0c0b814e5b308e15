package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.CoinbaseTransaction;
import com.allavo.cryptcoin.protocol.Transaction;
import com.allavo.cryptcoin.protocol.Transaction.Input;
import com.allavo.cryptcoin.protocol.Transaction.Output;

/**
 * A coinbase transaction.
 */
public final class CoinbaseNode extends NodeTransaction {
   // nonce copied from the coinbase transaction
   private long nonce;
   
   /**
    * Create a new coinbase node from a transaction.
    */
   public CoinbaseNode(Transaction t) {
      super(t);
      // Inputs of the source transaction are dropped; a coinbase node always starts with none.
      inputs = new NodeTransactionInput[0];
      outputs = new NodeTransactionOutput[t.outputs.length];
      for(int i=0; i<outputs.length; i++) {
         outputs[i] = new NodeTransactionOutput(t.outputs[i]);
      }
      // Other transaction types leave the nonce at 0.
      if(t instanceof CoinbaseTransaction) {
         nonce = ((CoinbaseTransaction)t).nonce;
      }
   }
   
   public final Transaction toTransaction() {
      // Always rebuilds a CoinbaseTransaction with no inputs, carrying the copied nonce.
      CoinbaseTransaction t = new CoinbaseTransaction();
      t.inputs = new Input[0];
      t.outputs = new Output[outputs.length];
      for(int i=0; i<outputs.length; i++) {
         t.outputs[i] = outputs[i].toProtocolOutput();
      }
      t.nonce = nonce;
      return t;
   }

   /**
    * Validate the coinbase transaction; in addition to the general checks, a coinbase must
    * have no inputs.
    */
   public final String validate(boolean inBlock) {
      // The general checks run first, and their error is returned ahead of the inputs check.
      String result = super.validate(inBlock);
      if(result != null) return result;
      if(inputs.length != 0) return "Coinbase transaction has nonempty inputs";
      return null;
   }
}
