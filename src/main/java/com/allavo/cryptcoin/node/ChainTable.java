/*
 * Shows a read-only Swing table of the blocks running from a given block back to genesis. The
 * constructor walks the chain once into the blocks list, then passes the table itself to a
 * ChainTableModel, which reads columnNames and blocks straight from these package-visible fields.
 * Single-row selection is enforced, and selection changes go to a ChainSelectionListener.
 */
package com.allavo.cryptcoin.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class ChainTable extends JTable {
   List columnNames = Arrays.asList(new String[]{ "Height", "Hash", "Timestamp", "Creator" });
   private List columnWidths = Arrays.asList(new Integer[]{ 75, 200, 200, 400 });
   
   /**
    * Explorer node pointer
    */
   ExplorerNode explorer;
   List blocks = new ArrayList();
   
   /**
    * Create a block table with blocks from the supplied block to the beginning of the chain.
    */
   public ChainTable(ExplorerNode explorer, NodeBlock block) {
      super();
      this.explorer = explorer;
      
      // populate blocks list
      for(Iterator i=explorer.getBlockTree().iterateChain(block); i.hasNext();) {
         // The iterator starts at the supplied block and follows previous hashes, so row 0 is that
         // block and the last row is genesis; a null block gives an empty table.
         blocks.add(i.next());
      }
      
      TableModel dataModel = new ChainTableModel(this);
      setModel(dataModel);
      
      // set row selection
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ListSelectionModel rowSelectionModel = getSelectionModel();
      rowSelectionModel.addListSelectionListener(new ChainSelectionListener(this));
      
      // set column widths
      for(int i=0; i<columnWidths.size(); i++) {
         TableColumn column = getColumnModel().getColumn(i);
         column.setPreferredWidth(((Integer)columnWidths.get(i)).intValue());
      }
   }
}
