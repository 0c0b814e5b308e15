/*
 * Adapts a ChainTable to Swing's table model: rows come from table.blocks, columns from
 * table.columnNames, and no cell is editable. Every call reads the table's fields afresh, so the
 * model shows whatever list the table holds.
 */
package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Hash;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

final class ChainTableModel extends AbstractTableModel {
   private ChainTable table;
   
   /**
    * Create a new ChainTableModel object.
    */
   ChainTableModel(ChainTable table) {
      super();
      this.table = table;
   }

   public String getColumnName(int columnIndex) {
      return (String)table.columnNames.get(columnIndex);
   }

   public int getRowCount() {
      return table.blocks.size();
   }

   public int getColumnCount() {
      return table.columnNames.size();
   }

   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   public Class getColumnClass(int columnIndex) {
      switch(columnIndex) {
         case 0: return Integer.class;
         case 1: return Hash.class;
         case 2: return String.class;
         case 3: return String.class;
      }
      // A column index outside 0–3 gets no class.
      return null;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      NodeBlock block = (NodeBlock)table.blocks.get(rowIndex);
      switch(columnIndex) {
         // The int height is autoboxed to Integer, matching the class reported for column 0.
         case 0: return block.getHeight();
         case 1: return block.getHash();
         // The timestamp's millisecond value becomes a Date, which prints in local time, so this
         // column is declared as String.
         case 2: return new Date(block.getTimestamp().getTime()).toString();
         case 3: return block.getCreator();
      }
      return null;
   }
}
