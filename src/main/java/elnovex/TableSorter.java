package elnovex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * //=======================================================================
 * // class TableSorter
 * //
 * // purpose: sorted view of a table model, sorted by a click on a column
 * //          header (Shift-click sorts in reverse order)
 * //
 * //=======================================================================
 *
 */

public class TableSorter extends AbstractTableModel implements TableModelListener
{
   private final TableModel model;

   // indexes[viewRow] is the model row shown at viewRow.
   private Integer[] indexes;

   public TableSorter(TableModel model)
   {
      this.model = model;
      model.addTableModelListener(this);
      reallocateIndexes();
   }

   private void reallocateIndexes()
   {
      indexes = new Integer[model.getRowCount()];
      for (int i = 0; i < indexes.length; i++) {
         indexes[i] = i;
      }
   }

   public int getRowCount()
   {
      return indexes.length;
   }

   public int getColumnCount()
   {
      return model.getColumnCount();
   }

   public String getColumnName(int columnIndex)
   {
      return model.getColumnName(columnIndex);
   }

   public Class getColumnClass(int columnIndex)
   {
      return model.getColumnClass(columnIndex);
   }

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return model.isCellEditable(indexes[rowIndex], columnIndex);
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
      return model.getValueAt(indexes[rowIndex], columnIndex);
   }

   public void setValueAt(Object value, int rowIndex, int columnIndex)
   {
      model.setValueAt(value, indexes[rowIndex], columnIndex);
   }

   public void tableChanged(TableModelEvent e)
   {
      int row = e.getFirstRow();
      if (indexes.length == model.getRowCount() && row == e.getLastRow() && row >= 0) {
         // One model row changed, as after an edit: repaint the view row that shows it.
         int viewRow = Arrays.asList(indexes).indexOf(row);
         fireTableRowsUpdated(viewRow, viewRow);
      }
      else {
         // New data, as after File > Open: the view starts unsorted with the new row count.
         reallocateIndexes();
         fireTableDataChanged();
      }
   }

   // Doubles compare as numbers and Booleans false before true; null cells come first either way.
   public void sortByColumn(final int column, boolean ascending)
   {
      final int sign = ascending ? 1 : -1;
      Arrays.sort(indexes, (row1, row2) -> {
         Object o1 = model.getValueAt(row1, column);
         Object o2 = model.getValueAt(row2, column);
         if (o1 == null || o2 == null) {
            return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
         }
         return sign * ((Comparable) o1).compareTo(o2);
      });
      fireTableDataChanged();
   }

   public void addMouseListenerToHeaderInTable(final JTable table)
   {
      table.getTableHeader().addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e)
         {
            int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
            if (e.getClickCount() == 1 && column != -1) {
               // An edit in progress is stored before the rows move under it.
               if (table.isEditing()) {
                  table.getCellEditor().stopCellEditing();
               }
               sortByColumn(column, !e.isShiftDown());
            }
         }
      });
   }

} // end of TableSorter
