/*
 * Shows the explorer's address book as a read-only two-column table. The peers array is a snapshot
 * that PeerTableModel reads. A PeerTableListener registered on the address book later has
 * PeerTableRefresher replace that array and repaint on the Swing event thread.
 */
package com.allavo.cryptcoin.node;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class PeerTable extends JTable {
   AddressTimestamp[] peers;
   List columnNames;
   private List columnWidths;
   
   /**
    * Explorer node pointer
    */
   ExplorerNode explorer;
   
   /**
    * Create a new peer table.
    */
   public PeerTable(ExplorerNode explorer) {
      super();
      this.explorer = explorer;
      peers = explorer.getAddressBook().getAddresses(0);
      columnNames = Arrays.asList(new String[]{ "Address", "Timestamp" });
      columnWidths = Arrays.asList(new Integer[]{ 100, 150 });
      TableModel dataModel = new PeerTableModel(this);
      setModel(dataModel);
      // The two widths match the two column names.
      for(int i=0; i<columnWidths.size(); i++) {
         TableColumn column = getColumnModel().getColumn(i);
         column.setPreferredWidth(((Integer)columnWidths.get(i)).intValue());
      }
      
      // refresh the table whenever new addresses flow in
      explorer.getAddressBook().addListener(new PeerTableListener(this));
   }
}
