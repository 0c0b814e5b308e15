/*
 * Serves PeerTable's peers array and column names to Swing. Nothing is cached here, so when the
 * refresher swaps in a new array, the row count and cells follow after the next revalidate.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.NetworkAddress;
import com.allavo.cryptcoin.protocol.Timestamp;

import javax.swing.table.AbstractTableModel;

final class PeerTableModel extends AbstractTableModel {
   private PeerTable table;
   
   /**
    * Create a new PeerTableModel object.
    */
   PeerTableModel(PeerTable table) {
      super();
      this.table = table;
   }
   
   public int getRowCount() {
      return table.peers.length;
   }

   public int getColumnCount() {
      return table.columnNames.size();
   }
   
   public String getColumnName(int columnIndex) {
      return (String)table.columnNames.get(columnIndex);
   }
   
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   public Class getColumnClass(int columnIndex) {
      switch(columnIndex) {
         case 0: return NetworkAddress.class;
         case 1: return String.class;
      }
      return null;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      switch(columnIndex) {
         case 0: return table.peers[rowIndex].getAddress();
         case 1: {
            Timestamp timestamp = table.peers[rowIndex].getTimestamp();
            // An entry with no timestamp shows as "(wired)" instead of failing on null.
            if(timestamp == null) return "(wired)";
            return timestamp.toString(); 
         }
      }
      // A column index other than 0 or 1 yields no value.
      return null;
   }
}
