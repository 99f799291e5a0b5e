/*
 * Swing window for turning harmonic inversion results into a synthetic FID and for converting FID
 * files. The ASCII open item loads comma-separated result lines into a sortable table and shows
 * the dead-time, dwell and Run HI controls. Run HI passes each selected row's frequency, decay,
 * amplitude and phase to a shared HImodel, then lists the model's real and imaginary arrays in two
 * text areas. Binary files of 32-bit integers, big or little endian as set by the radio buttons,
 * are read into those text areas or written from the model. The text areas can also be saved as
 * one complex number per line. Save items start disabled: the ASCII saves are enabled by opening a
 * binary file, and the binary save by Run HI.
 */
package elnovex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * //=======================================================================
 * // class Frame2
 * //
 * // purpose: GUI responsible for handling all actions from the user
 * //
 * //=======================================================================
 *
 */

public class Frame2 extends JFrame
{
   /**
    * All menu, button and combo box listeners forward to this one controller, which owns the model
    * and the dead-time count; as an inner instance it is built during field initialisation, before
    * the constructor body runs.
    */
   private HIController controller = new HIController();


   /**
    * Window size in pixels; every component bound below is computed from these, since the content
    * pane uses absolute positioning.
    */
   private int windowWidth = 800;
   private int windowHigh = 460;
   /**
    * Height reserved for the menu bar and window border, subtracted when sizing the two main
    * panels.
    */
   private int menuHigh = 55;
   private int labelHeight = 20;
   private int buttonHeight = 30;

   // Menu BAR
   JMenuBar menuBar1 = new JMenuBar();
   JMenu menuFile = new JMenu("File");
   JMenu menuFID = new JMenu("F I D");

   JMenuItem menuItemOpen = new JMenuItem("Open ASCII harmonic inversion result file...");
   JMenuItem menuFileExit = new JMenuItem("Exit");

   JMenuItem menuItemOpenHI = new JMenuItem("Open binary integer file...");
   JMenuItem menuItemSave = new JMenuItem("Save as binary integer file...");

   JMenuItem menuItemSaveHI = new JMenuItem("Save as a+bi ASCII file for harminv...");
   JMenuItem menuItemSaveHIc = new JMenuItem("Save as a-bi ASCII file for harminv...");

   /**
    * Shared by every open and save dialog, so each dialog starts in the folder used last.
    */
   JFileChooser fileChooserHI = new JFileChooser();

   // TABLEUR
   JPanel panelTableur = new JPanel();
   JPanel panelTableurData = new JPanel();

   /**
    * Stays null until the first ASCII open that reads a file; the controller then builds the
    * model, sorter and table once and reuses them.
    */
   MyTableModel myTable;
   JTable table;
   TableSorter sorter;

   JLabel labelUnit1 = new JLabel("UNIT:   Frequency (kHz),   Decay constant (1/ms),  Phase (radian)");
   JLabel labelDW = new JLabel("2*DW  (ms) = ");
   JLabel labelTDs2 = new JLabel("TD/2 = ");
   JLabel labelNbComplex = new JLabel("complex points");
   JLabel labelDeadTime = new JLabel("Dead time = ");
   JLabel labelDTNbComplex = new JLabel("complex points");

   /**
    * Dead-time choices in complex points; the combo box is made editable, so other values can be
    * typed.
    */
   String[] comboBoxData = { "0", "1", "2", "3", "4" };
   JComboBox comboBoxDeadTime = new JComboBox(comboBoxData);

   /**
    * Double dwell time read by Run HI; the label shows it as 2*DW in ms.
    */
   JTextField textFieldDW = new JFormattedTextField("0.01");
   /**
    * Number of complex points (TD/2). Run HI adds the dead time to it, and the ASCII saves write
    * exactly this many lines.
    */
   JTextField textFieldNbComplex = new JFormattedTextField("512");

   JButton buttonRunHI = new JButton("Run HI");

   // FID Panel
   JPanel panelFid = new JPanel();
   JPanel panelHeader = new JPanel();
   JPanel panelFidData = new JPanel();

   JLabel labelFidRe = new JLabel("Real");
   JLabel labelFidIm = new JLabel("Imaginary");
   JLabel labelFid1 = new JLabel("FID");
   JLabel labelFid2 = new JLabel("FID");

   JTextArea textAreaFIDReal = new JTextArea();
   JTextArea textAreaFIDImag = new JTextArea();
   JScrollPane scrollPaneFid = new JScrollPane();

   JPanel panelFileConversion = new JPanel();
   JButton buttonClear = new JButton("Clear FID");
   JLabel labelConversion = new JLabel("File conversion: ");
   JPanel panelRadio = new JPanel(new GridLayout(0, 1));

   ButtonGroup groupEndian = new ButtonGroup();

   /**
    * Used both as radio button labels and as their action commands, so the endian listener
    * compares the command with stringBigEndian.
    */
   final String stringBigEndian = "big endian";
   final String stringLittleEndian = "little endian (Bruker)";
   /**
    * Starts false to match the little endian button selected in jbInit; read by the binary open
    * and binary save.
    */
   boolean bigEndian = false;

   JRadioButton radioButtonBigEndian = new JRadioButton(stringBigEndian);
   JRadioButton radioButtonLittleEndian = new JRadioButton(stringLittleEndian);

   JPanel contentPane;

   // ********************** CONSTRUCTOR **********************
   public Frame2()
   {
      // Any exception from building the components is printed, and the frame object is still
      // returned, possibly only partly built.
      try {
         setDefaultCloseOperation(EXIT_ON_CLOSE);
         // The extra 6 pixels in height leave room beyond windowHigh for the window's decorations.
         setSize(new Dimension(windowWidth, windowHigh + 6));
         setTitle("www.nmr-software.example: harmonic inversion result");

         jbInit();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Builds all components with absolute bounds and attaches the listeners. The Run HI controls
    * stay hidden and the save items stay disabled until the controller enables them.
    */
   private void jbInit() throws Exception
   {
      contentPane = (JPanel) this.getContentPane();
      contentPane.setBackground(Color.red);
      // A null layout means every child below needs setBounds, or it has zero size and does not
      // show.
      contentPane.setLayout(null);

      // Menu BAR
      this.setJMenuBar(menuBar1);
      menuBar1.add(menuFile);
      menuBar1.add(menuFID);
      menuFile.add(menuItemOpen);
      menuFile.addSeparator();
      menuFile.add(menuFileExit);
      menuFID.add(menuItemOpenHI);
      menuFID.add(menuItemSave);
      menuFID.addSeparator();
      menuFID.add(menuItemSaveHI);
      menuFID.add(menuItemSaveHIc);

      // TABLEUR
      panelTableurData.setBackground(Color.pink);
      // With the 800 by 460 window, the table area starts 46 px down and is 600 px wide and 264 px
      // high.
      panelTableurData.setBounds(0, 2 * labelHeight + 6, 3 * windowWidth / 4, windowHigh - 9 * labelHeight - 16);
      panelTableur.add(panelTableurData);
      panelTableur.setLayout(null);
      panelTableur.setBackground(Color.pink);
      // Left panel: three quarters of the width, 600 px, with the FID panel taking the remaining
      // quarter from x = 602.
      panelTableur.setBounds(2, 2, 3 * windowWidth / 4 - 2, windowHigh - menuHigh + 4);
      contentPane.add(panelTableur);
      panelTableur.setFont(new Font("TimesRoman", Font.PLAIN, 16));

      labelUnit1.setBounds(50, 10, windowWidth - 60, buttonHeight);
      panelTableur.add(labelUnit1);

      labelDeadTime.setBounds(windowWidth / 4 - 32, windowHigh - 5 * labelHeight - 40, 100, buttonHeight);
      panelTableur.add(labelDeadTime);

      comboBoxDeadTime.setBounds(windowWidth / 4 + 50, windowHigh - 5 * labelHeight - 40, 80, buttonHeight);
      panelTableur.add(comboBoxDeadTime);
      // Editable, so comboBoxDeadTime must parse whatever text the user types.
      comboBoxDeadTime.setEditable(true);
      comboBoxDeadTime.setSelectedIndex(0);

      labelDTNbComplex.setBounds(windowWidth / 2 - 60, windowHigh - 5 * labelHeight - 40, 160, buttonHeight);
      panelTableur.add(labelDTNbComplex);

      labelDW.setBounds(10, windowHigh - 5 * labelHeight, 115, buttonHeight);
      panelTableur.add(labelDW);

      textFieldDW.setBounds(windowWidth / 4 - 100, windowHigh - 5 * labelHeight, 60, buttonHeight);
      textFieldDW.setEnabled(true);
      panelTableur.add(textFieldDW);

      labelTDs2.setBounds(windowWidth / 4, windowHigh - 5 * labelHeight, 50, buttonHeight);
      panelTableur.add(labelTDs2);

      textFieldNbComplex.setBounds(windowWidth / 4 + 50, windowHigh - 5 * labelHeight, 50, buttonHeight);
      textFieldNbComplex.setEnabled(true);
      panelTableur.add(textFieldNbComplex);

      labelNbComplex.setBounds(windowWidth / 4 + 110, windowHigh - 5 * labelHeight, 160, buttonHeight);
      panelTableur.add(labelNbComplex);

      buttonRunHI.setBounds(windowWidth / 2 + 50, windowHigh - 5 * labelHeight, 115, buttonHeight);
      buttonRunHI.setBackground(Color.red);
      panelTableur.add(buttonRunHI);

      // Hidden until a result table is loaded, so Run HI cannot be pressed while the table is
      // still null.
      buttonRunHI.setVisible(false);
      labelDW.setVisible(false);
      textFieldDW.setVisible(false);
      labelDTNbComplex.setVisible(false);
      comboBoxDeadTime.setVisible(false);
      labelDeadTime.setVisible(false);

      // Save items are enabled in step: the ASCII saves after a binary file is opened, the binary
      // save after Run HI has filled the model.
      menuItemSaveHI.setEnabled(false);
      menuItemSaveHIc.setEnabled(false);
      menuItemSave.setEnabled(false);

      // FID panel
      panelFid.setBackground(Color.pink);
      panelFid.setBounds(2 + 3 * windowWidth / 4, 2, windowWidth / 4 - 12, windowHigh - menuHigh + 4);
      panelFid.setLayout(null);
      panelFid.setFont(new Font("TimesRoman", Font.PLAIN, 12));
      contentPane.add(panelFid);

      panelHeader.setBounds(10, 7, windowWidth / 4 - 30, 2 * labelHeight);
      panelHeader.setLayout(null);
      panelHeader.setBackground(Color.pink);

      labelFidRe.setBounds(0, 0, 90, labelHeight);
      panelHeader.add(labelFidRe);

      labelFidIm.setBounds(90, 0, 90, labelHeight);
      panelHeader.add(labelFidIm);

      labelFid1.setBounds(0, labelHeight, 90, labelHeight);
      panelHeader.add(labelFid1);

      labelFid2.setBounds(90, labelHeight, 90, labelHeight);
      panelHeader.add(labelFid2);

      panelFid.add(panelHeader);

      scrollPaneFid.setBounds(10, 50, windowWidth / 4 - 30, 240);
      // The two text areas sit side by side in one panel inside a single scroll pane, so real and
      // imaginary values scroll together line by line.
      scrollPaneFid.getViewport().add(panelFidData);
      panelFid.add(scrollPaneFid);
      panelFidData.setLayout(new GridLayout(1, 2));
      panelFidData.add(textAreaFIDReal);
      panelFidData.add(textAreaFIDImag);
      textAreaFIDReal.setBackground(Color.orange);
      textAreaFIDImag.setBackground(Color.yellow);
      textAreaFIDReal.setMargin(new Insets(5, 5, 5, 5));
      textAreaFIDImag.setMargin(new Insets(5, 5, 5, 5));
      textAreaFIDReal.setEditable(true);
      textAreaFIDImag.setEditable(true);

      // panelFileConversion
      panelFileConversion.setBounds(10, windowHigh - menuHigh - 110, windowWidth / 4 - 30, 100);
      panelFileConversion.setBackground(Color.pink);
      // Three stacked rows: the Clear button, the conversion label, then the two radio buttons.
      panelFileConversion.setLayout(new GridLayout(3, 1));
      panelFid.add(panelFileConversion);
      buttonClear.setBackground(Color.red);
      panelFileConversion.add(buttonClear);
      panelFileConversion.add(labelConversion);

      panelFileConversion.add(panelRadio);

      // The action command, not the label, is what the endian listener tests.
      radioButtonBigEndian.setActionCommand(stringBigEndian);
      radioButtonBigEndian.setSelected(false);
      radioButtonBigEndian.setBackground(Color.orange);
      radioButtonLittleEndian.setActionCommand(stringLittleEndian);
      // Little endian is the default, matching bigEndian = false.
      radioButtonLittleEndian.setSelected(true);
      radioButtonLittleEndian.setBackground(Color.yellow);

      groupEndian.add(radioButtonBigEndian);
      groupEndian.add(radioButtonLittleEndian);

      panelRadio.add(radioButtonBigEndian);
      panelRadio.add(radioButtonLittleEndian);

      // ************ ActionEvent for all objects ***********

      // ********************** MENU PANEL **********************
      menuItemOpen.addActionListener(new java.awt.event.ActionListener() {
         // Opens a result file through the controller.
         public void actionPerformed(ActionEvent e) {
            if (menuItemOpen.getText() == "Open ASCII harmonic inversion result file...") {
               controller.menuItemOpen();
            }
         }
      });

      menuFileExit.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Ends the JVM at once; nothing is saved first.
            controller.menuFileExit();
         }
      });

      // ********************** TABLEUR PANEL **********************
      buttonRunHI.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Builds the FID from the rows currently selected in the table.
            controller.buttonRunHI();
         }
      });

      // ********************** FID PANEL **********************
      buttonClear.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Empties both FID text areas; the model's arrays are left as they are.
            controller.buttonClear();
         }
      });

      menuItemOpenHI.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (menuItemOpenHI.getText() == "Open binary integer file...") {
               controller.menuItemOpenHI();
            }
         }
      });

      menuItemSaveHI.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (menuItemSaveHI.getText() == "Save as a+bi ASCII file for harminv...") {
               controller.menuItemSaveHI(true);
            }
         }
      });

      menuItemSaveHIc.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (menuItemSaveHIc.getText() == "Save as a-bi ASCII file for harminv...") {
               controller.menuItemSaveHI(false);
            }
         }
      });

      menuItemSave.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (menuItemSave.getText() == "Save as binary integer file...") {
               controller.menuItemSave();
            }
         }
      });

      // Fires on selection and on edits confirmed in the editable field, re-parsing the dead time
      // each time.
      comboBoxDeadTime.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            controller.comboBoxDeadTime();
         }
      });

      // One listener for both buttons: the button group allows only one selection, so bigEndian is
      // true exactly when the big endian button fired last.
      ActionListener endianListener = new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            bigEndian = e.getActionCommand().equals(stringBigEndian);
         }
      };
      radioButtonBigEndian.addActionListener(endianListener);
      radioButtonLittleEndian.addActionListener(endianListener);
   }

   /**
    * //=======================================================================
    * // class MyTableModel
    * //
    * // purpose: set up the table
    * //
    * //=======================================================================
    *
    */
   public static class MyTableModel extends AbstractTableModel
   {
      /**
       * Frame whose file chooser is used to pick the input file and which parents the error
       * dialog.
       */
      private final Frame2 owner;
      private boolean DEBUG;
      /**
       * One row per file line: six Double columns (frequency, decay constant, Q, amplitude, phase,
       * error) and a Boolean check column.
       */
      protected Object data[][];
      protected String[] columnNames;

      /**
       * The constructor opens the file dialog at once through initVectors; data stays null if the
       * dialog is cancelled.
       */
      public MyTableModel(Frame2 frame)
      {
         super();
         this.owner = frame;
         // The data and column names are filled in, the titles
         // of the columns are set:
         DEBUG = false;
         initVectors();
      }

      /**
       * Reads the file twice: the first pass counts lines to size data, the second parses them. A
       * later call replaces data and columnNames only when a file is chosen.
       */
      public void initVectors()
      {
         // Modal open dialog; the model keeps its previous contents unless the user approves a
         // file.
         int returnVal = owner.fileChooserHI.showOpenDialog(owner);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
               File file = owner.fileChooserHI.getSelectedFile();
               if (file != null) {

                  // Every line is counted, blank lines included, so the array has exactly one row
                  // per physical line.
                  int nbLine = 0;

                  // find out total line number of input ASCII file
                  BufferedReader br = new BufferedReader(new FileReader(file));
                  String aLine;
                  while ((aLine = br.readLine()) != null) { // nb of line
                     nbLine++;
                  }
                  br.close();

                  // split line and read parameters into Table
                  data = new Object[nbLine][7];
                  // Seven column titles matching the seven values stored per row.
                  columnNames = new String[7];
                  columnNames[0] = "Frequency";
                  columnNames[1] = "Decay constant";
                  columnNames[2] = "Q";
                  columnNames[3] = "Amplitude";
                  columnNames[4] = "Phase";
                  columnNames[5] = "Error";
                  columnNames[6] = "Check";

                  int i = 0;
                  BufferedReader br1 = new BufferedReader(new FileReader(file));
                  // Every line must hold at least six comma-separated numbers. Any parse error is
                  // caught below and shown in a message, and the rows after it stay null.
                  while ((aLine = br1.readLine()) != null) { // split line
                     // Lines are split on commas only; surrounding spaces are removed by trim
                     // before parsing. For example "1.5, -0.2" gives 1.5 and -0.2.
                     String[] element = aLine.split(",");
                     // fill in data row
                     for (int k = 0; k < 6; k++) {
                        // Only the first six fields are used; extra fields on a line are ignored.
                        data[i][k] = Double.valueOf(element[k].trim());

                     }
                     // The check column starts unticked for every row.
                     data[i][6] = Boolean.FALSE;
                     i++;
                  }
                  br1.close();
               }
            } catch (Exception e) {
               e.printStackTrace();
               // Shown after the stack trace so the user learns the table may be partial.
               JOptionPane.showMessageDialog(owner, "Could not read the whole file: " + e);
            }
         }
      }

      /**
       * Read through the sorter by the JTable; only called once data is non-null, as the table is
       * built only then.
       */
      public int getRowCount()
      {
         return data.length;
      }

      public int getColumnCount()
      {
         return columnNames.length;
      }

      /**
       * Gives the header text from the titles set in initVectors.
       */
      public String getColumnName(int columnIndex)
      {
         return columnNames[columnIndex];
      }

      /*
       * JTable uses this method to determine the default renderer/ editor for each cell.
       * If we didn't implement this method, then the last column would contain text
       * ("true"/"false"), rather than a check box.
       */
      public Class getColumnClass(int columnIndex)
      {
         // Six Double columns and the Boolean check column, as initVectors fills them. Row 0 is
         // not read, as the file may be empty or its first line may not parse.
         return columnIndex == 6 ? Boolean.class : Double.class;
      }

      /*
       * Every cell of the table is editable.
       */
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
         return true;
      }

      /**
       * Indexes the model's own order; the JTable reaches this through the sorter, so row indices
       * here are model rows.
       */
      public Object getValueAt(int rowIndex, int columnIndex)
      {
         return data[rowIndex][columnIndex];
      }

      /*
       * Don't need to implement this method unless your table's data can change.
       */
      public void setValueAt(Object value, int row, int col)
      {
         // Debug printing runs only when DEBUG is true, and the constructor sets it to false.
         if (DEBUG) {
            System.out.println("Setting value at " + row + "," + col + " to " + value + " (an instance of "
                  + value.getClass() + ")");
         }
         // Stores the edited value as given; an edited number arrives as whatever object the table
         // editor produced, which buttonRunHI later reads through String.valueOf.
         data[row][col] = value;
         // Notifies listeners such as the sorter, so the view repaints the changed cell.
         fireTableCellUpdated(row, col);

         if (DEBUG) {
            System.out.println("New value of data:");
            printDebugData();
         }
      }

      /**
       * Prints every row of data to standard output, one line per row.
       */
      private void printDebugData()
      {
         int numRows = getRowCount();
         int numCols = getColumnCount();

         for (int i = 0; i < numRows; i++) {
            System.out.print("    row " + i + ":");
            for (int j = 0; j < numCols; j++) {
               System.out.print("  " + data[i][j]);
            }
            System.out.println();
         }
         System.out.println("--------------------------");
      }

   }// end of class MyTableModel

   /**
    * //=======================================================================
    * // class HIController
    * //
    * // purpose: handles the actions of the menus, buttons and combo box
    * //
    * //=======================================================================
    *
    */
   private class HIController
   {

      /**
       * Shared by Run HI, which fills it, and the binary save, which writes its arrays.
       */
      public HImodel modelHI = new HImodel();

      /**
       * Dead time in complex points; stays 0 until a valid value is entered in the combo box.
       */
      int nbDeadTime = 0;
      /**
       * True until the first ASCII open that actually reads a file.
       */
      private boolean isNewTable = true;

      public HIController()
      {
      }

      /**
       * A cancelled first open returns early with isNewTable still true, so the next open tries to
       * build the table again.
       */
      private void menuItemOpen()
      {
         // The table, sorter and scroll pane are built only on the first open that reads a file.
         // Later opens reload the same model and fire a data change so the sorted view refreshes.
         if (isNewTable) {
            myTable = new MyTableModel(Frame2.this);
            // A null data array means the dialog was cancelled or no file was returned; nothing is
            // added to the window and the controls stay hidden.
            if (myTable.data == null) return;
            sorter = new TableSorter(myTable);
            table = new JTable(sorter);

            // The header tooltip announces click and shift-click sorting through the sorter's
            // header listener.
            sorter.addMouseListenerToHeaderInTable(table);
            table.setPreferredScrollableViewportSize(new Dimension(3 * windowWidth / 4 - 36, 220));
            JScrollPane scrollPane = new JScrollPane(table);
            panelTableurData.add(scrollPane);
            table.getTableHeader().setToolTipText("Click to sort; Shift-Click to sort in reverse order");
            isNewTable = false;
         }
         else {
            // Reuses the existing model; fireTableDataChanged makes the sorter and table re-read
            // the row count and all values.
            myTable.initVectors();
            myTable.fireTableDataChanged();
         }

         // Reached on every open past the early return, so the table exists whenever Run HI is
         // visible.
         buttonRunHI.setVisible(true);
         labelDW.setVisible(true);
         textFieldDW.setVisible(true);
         labelDTNbComplex.setVisible(true);
         comboBoxDeadTime.setVisible(true);
         labelDeadTime.setVisible(true);
      }

      private void menuFileExit()
      {
         System.exit(0);
      }

      /**
       * Parses the combo box text as a non-negative integer for the dead time.
       */
      private void comboBoxDeadTime()
      {
         String msg = "Enter a positive integer for dead time";
         String tmp = (String) comboBoxDeadTime.getSelectedItem();
         try {
            // The combo box is editable, so the text may be anything. If it is not an integer or
            // is negative, nbDeadTime keeps its previous value and a message is shown.
            int n = Integer.parseInt(tmp);
            if (n < 0) throw new Exception();
            nbDeadTime = n;
         } catch (Exception exception) {
            JOptionPane.showMessageDialog(Frame2.this, msg);
         }
      }

      /**
       * Rebuilds the FID from scratch on every press, summing one call of createFID for each
       * selected row into the cleared model.
       */
      private void buttonRunHI()
      {
         // Indices are in the sorted view, and table.getValueAt below also takes view indices, so
         // each index reads the row the user selected.
         int[] rowSelected = table.getSelectedRows();

         // A non-numeric dwell or TD/2 field throws NumberFormatException from these parses before
         // the model is touched.
         modelHI.setDWvalue(Double.parseDouble(textFieldDW.getText()));
         int nbFIDNbComplex = Integer.parseInt(textFieldNbComplex.getText());
         modelHI.setNbFIDDeadTime(nbDeadTime);
         // Total points include the dead time: for example TD/2 = 512 and dead time 2 gives 514
         // points.
         modelHI.setMaxNbComplex(nbFIDNbComplex + nbDeadTime);
         // Clearing before the loop keeps earlier runs from adding into this one.
         modelHI.clearFID();

         // With no row selected the loop does nothing and the text areas show the cleared arrays.
         for (int i = 0; i < rowSelected.length; i++) {
            Object doubleFrequency = table.getValueAt(rowSelected[i], 0);
            Object doubleDecayConstant = table.getValueAt(rowSelected[i], 1);
            Object doubleAmplitude = table.getValueAt(rowSelected[i], 3);
            Object doublePhase = table.getValueAt(rowSelected[i], 4);

            // Going through String.valueOf lets this read both the Double cells loaded from the
            // file and cells holding other objects after editing.
            modelHI.setFrequency(Double.parseDouble(String.valueOf(doubleFrequency)));
            modelHI.setDecay(Double.parseDouble(String.valueOf(doubleDecayConstant)));
            modelHI.setAmplitude(Double.parseDouble(String.valueOf(doubleAmplitude)));
            modelHI.setPhi(Double.parseDouble(String.valueOf(doublePhase)));

            modelHI.createFID();
         }

         // The display length comes from the model, so it equals TD/2 plus dead time as set above.
         int n = modelHI.getMaxNbComplex();
         String sR = "";
         String sI = "";

         double[] fidR = modelHI.getFidRe();
         double[] fidI = modelHI.getFidIm();

         // One value per line in each area, each followed by a newline, the layout menuItemSaveHI
         // relies on when it counts lines.
         for (int i = 0; i < n; i++) {
            sR += fidR[i] + "\n";
            sI += fidI[i] + "\n";
         }

         textAreaFIDReal.setText(sR);
         textAreaFIDImag.setText(sI);

         // Enables the binary save now that the model's arrays are filled.
         menuItemSave.setEnabled(true);
      }

      /**
       * Reads 32-bit integers alternately as real and imaginary parts: even positions go to the
       * real area, odd ones to the imaginary area.
       */
      private void menuItemOpenHI()
      {
         int returnVal = fileChooserHI.showOpenDialog(Frame2.this);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
               File file = fileChooserHI.getSelectedFile();
               if (file != null) {
                  // byte1 to byte4 hold the four bytes of one little endian integer in file order,
                  // each 0 to 255, or -1 at end of file.
                  int byte1, byte2, byte3, byte4, a;
                  String ssr = "";
                  String ssi = "";

                  DataInputStream in = new DataInputStream(new FileInputStream(file));

                  int i = 0;
                  // Big endian: readInt takes the first byte as the most significant.
                  if (bigEndian) {
                     // Stops when no bytes remain. With fewer than four left, readInt throws
                     // EOFException, an IOException handled below.
                     while (in.available() > 0) {
                        a = in.readInt();
                        // Integers alternate: positions 0, 2, 4 are real and 1, 3, 5 imaginary, so
                        // a file of 6 integers gives 3 complex points.
                        if (i % 2 == 0)
                           ssr += a + "\n";
                        else
                           ssi += a + "\n";
                        i++;
                     }
                  }
                  else {
                     while (in.available() > 0) {
                        synchronized (this) {
                           // Read in file order, least significant byte first.
                           byte1 = in.read();
                           byte2 = in.read();
                           byte3 = in.read();
                           byte4 = in.read();
                        }
                        // If the file ends inside a four-byte group, byte4 is -1 and the exception
                        // skips both text area updates.
                        if (byte4 == -1) { throw new EOFException(); }

                        // Shifting each byte to the top and then right with >>> moves it to its
                        // lane without sign extension; only byte4 keeps the sign. For example
                        // bytes 01 02 03 04 give 0x04030201, and FF FF FF FF give -1.
                        a = (byte4 << 24) + ((byte3 << 24) >>> 8) + ((byte2 << 24) >>> 16) + ((byte1 << 24) >>> 24);

                        if (i % 2 == 0)
                           ssr += a + "\n";
                        else
                           ssi += a + "\n";
                        i++;
                     }
                  }
                  // The text areas are only replaced after the whole file has been read.
                  in.close();
                  textAreaFIDReal.setText(ssr);
                  textAreaFIDImag.setText(ssi);
               }
            } catch (IOException e) {
               System.err.println(e);
            }
         }
         // Runs even when the dialog is cancelled or reading failed, so the ASCII saves may then
         // use whatever the text areas already hold.
         menuItemSaveHI.setEnabled(true);
         menuItemSaveHIc.setEnabled(true);
      }

      /**
       * Writes one line per complex point as real part, signed imaginary part and "i".
       * plusImaginary true keeps the sign (a+bi); false flips it (a-bi).
       */
      private void menuItemSaveHI(boolean plusImaginary)
      {
         // Nothing is written unless the user approves a file.
         int returnVal = fileChooserHI.showSaveDialog(Frame2.this);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
               File file = fileChooserHI.getSelectedFile();
               if (file != null) {
                  BufferedWriter bw = new BufferedWriter(new FileWriter(file));

                  // getting the nb of Real element from textAreaFIDReal
                  int nbComplex = textAreaFIDReal.getLineCount() - 1;

                  // extracting the real value from textAreaFIDReal
                  String s = textAreaFIDReal.getText();
                  int lineEnd = 0;
                  int lineStart = 0;
                  // The areas end each value with a newline, which adds one final empty line to
                  // the count: "1\n2\n" has 3 lines, giving 2 values.
                  String[] amplReal = new String[nbComplex];

                  for (int i = 0; i < nbComplex; i++) {
                     // Each value is the text between one newline and the next, starting from the
                     // beginning of the area.
                     lineEnd = s.indexOf("\n", lineStart);
                     // Stops early if the area has fewer newlines than counted, leaving the
                     // remaining slots null.
                     if (lineEnd == -1) break;
                     amplReal[i] = s.substring(lineStart, lineEnd);
                     lineStart = lineEnd + 1;
                  }

                  // extracting the imaginary value from textAreaFIDImag
                  s = textAreaFIDImag.getText();
                  lineEnd = 0;
                  lineStart = 0;
                  String[] amplImag = new String[nbComplex];
                  // Parsing through BigDecimal keeps the digits exactly as written rather than
                  // rounding them through a double.
                  BigDecimal imagValue = BigDecimal.ZERO;

                  for (int i = 0; i < nbComplex; i++) {
                     lineEnd = s.indexOf("\n", lineStart);
                     if (lineEnd == -1) break;
                     amplImag[i] = s.substring(lineStart, lineEnd);

                     if (plusImaginary) {
                        // Each imaginary entry is read as a decimal number, so the integers of a
                        // binary file and the decimals of Run HI keep their digits. For the a-bi
                        // form the sign is flipped.
                        imagValue = new BigDecimal(amplImag[i]);
                     }
                     else {
                        imagValue = new BigDecimal(amplImag[i]).negate();
                     }

                     // Non-negative parts get an explicit "+" so the real and imaginary parts join
                     // into one term: real 3 and imaginary -2 give "3-2i" for a+bi and "3+2i" for
                     // a-bi.
                     if (imagValue.signum() >= 0)
                        amplImag[i] = "+" + imagValue;
                     else
                        amplImag[i] = String.valueOf(imagValue);
                     lineStart = lineEnd + 1;
                  }

                  // The number of lines written comes from the TD/2 field, not from the number of
                  // lines found in the text areas.
                  int nbComplexTrue = Integer.parseInt(textFieldNbComplex.getText());

                  s = "";
                  for (int i = 0; i < nbComplexTrue; i++) {
                     // An imaginary part that prints as exactly "0" becomes "+0", and then only
                     // the real value is written; "0.0" still gives "+0.0" and keeps its term.
                     if (amplImag[i].equals("+0"))
                        s = amplReal[i] + "\n";
                     else
                        s = amplReal[i] + amplImag[i] + "i" + "\n";
                     bw.write(s);
                  }
                  bw.close();
               }
            } catch (IOException e) {
               System.err.println(e);
            }
         }
      }

      /**
       * Writes the model's arrays as 32-bit integers, real then imaginary for each point, in the
       * byte order set by the radio buttons.
       */
      private void menuItemSave()
      {
         int returnVal = fileChooserHI.showSaveDialog(Frame2.this);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
               File file = fileChooserHI.getSelectedFile();
               if (file != null) {
                  DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
                  // The point count is the one set by the last Run HI, TD/2 plus dead time.
                  int nbComplex = modelHI.getMaxNbComplex();
                  double[] fr = modelHI.getFidRe();
                  double[] fi = modelHI.getFidIm();
                  int intf;

                  if (bigEndian) {
                     for (int i = 0; i < nbComplex; i++) {
                        // Math.round gives a long, which is cast to int; values beyond the int
                        // range do not fit in 32 bits.
                        intf = (int) Math.round(fr[i]);
                        // writeInt writes the most significant byte first.
                        out.writeInt(intf);
                        intf = (int) Math.round(fi[i]);
                        out.writeInt(intf);
                     }
                  }
                  else {
                     // little endian: least significant byte first
                     for (int i = 0; i < nbComplex; i++) {

                        // Masking each shifted value keeps one byte per write: 0x01020304 is
                        // written as 04 03 02 01, the order menuItemOpenHI reads back.
                        intf = (int) Math.round(fr[i]);
                        out.write(intf & 0xff);
                        out.write((intf >>> 8) & 0xff);
                        out.write((intf >>> 16) & 0xff);
                        out.write((intf >>> 24) & 0xff);

                        intf = (int) Math.round(fi[i]);
                        out.write(intf & 0xff);
                        out.write((intf >>> 8) & 0xff);
                        out.write((intf >>> 16) & 0xff);
                        out.write((intf >>> 24) & 0xff);

                     }
                  }
                  out.close();
               }
            } catch (IOException e) {
               System.err.println(e);
            }
         }
      }

      /**
       * Clears only the displayed text; a later ASCII save then finds no lines.
       */
      private void buttonClear()
      {
         textAreaFIDReal.setText("");
         textAreaFIDImag.setText("");
      }

   } // end of class HIController

} //  end of Frame2
