/*
 * Exercises the main window end to end: each test gets a fresh Frame2 built on the event thread in
 * setUp and disposed in tearDown, then acts through its menu items, buttons, combo box and table
 * header. Actions that open a modal dialog are started with later, which returns a latch; answer
 * and message then wait for the chooser or option pane to show, close it on the event thread, and
 * wait on that latch. A dialog that never appears, or an action that never finishes, fails the
 * test after ten seconds. Input files come from the TemporaryFolder rule, written either as text
 * rows or as packed 32-bit ints.
 */
package elnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives a real Frame2 through its menu items, buttons, combo box and table header; the test
// answers the file chooser and closes message dialogs. Needs a display (xvfb-run -a).
public class Frame2Test
{
   /**
    * Three rows of six numbers. Sorted ascending, column 0 reads -2.0, 0.75, 1.5; column 3 holds
    * 1000, 500 and 2000.
    */
   private static final String RESULT = "1.5, 0.2, 23.5, 1000.0, 0.1, 0.001\n"
         + "-2.0, 0.5, 12.6, 500.0, -0.3, 0.002\n"
         + "0.75, 0.1, 23.6, 2000.0, 1.2, 0.0005\n";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * A new frame replaces this one before each test, so only windows opened by HarmonicInv.main
    * outlive a test.
    */
   private Frame2 frame;

   @Before
   public void setUp() throws Exception
   {
      onEdt(() -> frame = new Frame2());
   }

   @After
   public void tearDown() throws Exception
   {
      onEdt(() -> frame.dispose());
   }

   @Test
   public void mainShowsTheFrameWithItsMenus() throws Exception
   {
      // If main leaves no showing Frame2, shown stays null and the next assertion throws
      // NullPointerException. If several are showing, the last one found is used.
      HarmonicInv.main(new String[0]);
      Frame2 shown = null;
      for (Frame f : Frame.getFrames()) {
         if (f instanceof Frame2 && f.isShowing()) shown = (Frame2) f;
      }
      assertEquals("File", shown.getJMenuBar().getMenu(0).getText());
      assertEquals("F I D", shown.getJMenuBar().getMenu(1).getText());
      // Disposed here because tearDown disposes only the frame made in setUp.
      onEdt(shown::dispose);
   }

   @Test
   public void openShowsTheFileRowsAndTheRunHIControls() throws Exception
   {
      // A cancelled first open builds no table; an empty file gives an empty table.
      choose(frame.menuItemOpen::doClick, null);
      // Cancelling before anything was opened leaves the table unbuilt.
      assertNull(frame.table);
      openResult("");
      assertEquals(0, frame.table.getRowCount());
      // The first column reports Double even with no rows.
      assertEquals(Double.class, frame.table.getColumnClass(0));

      openResult(RESULT);
      assertEquals(3, frame.table.getRowCount());
      assertEquals(7, frame.table.getColumnCount());
      assertEquals("Check", frame.table.getColumnName(6));
      assertEquals(Boolean.class, frame.table.getColumnClass(6));
      assertEquals(-2.0, frame.table.getValueAt(1, 0));
      assertTrue(frame.buttonRunHI.isVisible() && frame.comboBoxDeadTime.isVisible());

      // A second open replaces the rows rather than adding to them, so the count drops from 3 to
      // 1.
      openResult("3.0, 0.3, 31.4, 800.0, 0.0, 0.001\n");
      assertEquals(1, frame.table.getRowCount());
      assertEquals(3.0, frame.table.getValueAt(0, 0));
   }

   @Test
   public void headerClickSortsAndEditsLandInTheRightRow() throws Exception
   {
      openResult(RESULT);
      // A plain click sorts ascending: 1.5, -2.0, 0.75 becomes -2.0, 0.75, 1.5.
      clickHeader(0, false);
      assertColumn(0, -2.0, 0.75, 1.5);
      // A Shift-click sorts descending: 2000, 1000, 500.
      clickHeader(3, true);
      assertColumn(3, 2000.0, 1000.0, 500.0);
      // After the descending sort, view row 0 shows the third file line (2000.0), so an edit there
      // must land in myTable row 2.
      onEdt(() -> frame.table.setValueAt(9.0, 0, 4));
      assertEquals(9.0, frame.myTable.getValueAt(2, 4));

      // A bad line leaves its row and those after it null and shows a message; nulls sort first.
      File bad = tmp.newFile();
      Files.write(bad.toPath(), "1.5, 0.2, 23.5, 1000.0, 0.1, 0.001\nnot a number\n".getBytes());
      // The second line fails to parse. The open still finishes once the "Could not read" message
      // is closed.
      assertTrue(message(answer(frame.menuItemOpen::doClick, bad)).startsWith("Could not read"));
      // The sort is descending, but the null cells still come first, so 1.5 moves to view row 1.
      clickHeader(0, true);
      assertNull(frame.table.getValueAt(0, 0));
      assertEquals(1.5, frame.table.getValueAt(1, 0));
   }

   @Test
   public void runHISumsTheRowsSelectedInTheSortedView() throws Exception
   {
      openResult(RESULT);
      // After this sort, view rows 0 and 2 hold frequencies -2.0 and 1.5, which are not the
      // model's rows 0 and 2. The expected FID below uses exactly those two rows.
      clickHeader(0, false);
      onEdt(() -> {
         frame.textFieldDW.setText("0.02");
         frame.textFieldNbComplex.setText("16");
         frame.comboBoxDeadTime.setSelectedItem("1");
         frame.table.setRowSelectionInterval(0, 0);
         frame.table.addRowSelectionInterval(2, 2);
         frame.buttonRunHI.doClick();
      });

      HImodel expected = new HImodel();
      expected.setDWvalue(0.02);
      expected.setNbFIDDeadTime(1);
      // 17 is the 16 entered plus the dead time of 1. The dead-time test checks the same sum as 8
      // + 1 = 9 lines.
      expected.setMaxNbComplex(17);
      expected.clearFID();
      // Each row supplies columns 0, 1, 3 and 4 as frequency, decay, amplitude and phase; column 2
      // is not used.
      for (double[] row : new double[][] { { -2.0, 0.5, 500.0, -0.3 }, { 1.5, 0.2, 1000.0, 0.1 } }) {
         expected.setFrequency(row[0]);
         expected.setDecay(row[1]);
         expected.setAmplitude(row[2]);
         expected.setPhi(row[3]);
         expected.createFID();
      }
      String[] re = frame.textAreaFIDReal.getText().split("\n");
      String[] im = frame.textAreaFIDImag.getText().split("\n");
      assertEquals(17, re.length);
      for (int i = 0; i < 17; i++) {
         // Each line must equal String.valueOf of the expected double exactly, so the shown text
         // carries no rounding.
         assertEquals(String.valueOf(expected.getFidRe()[i]), re[i]);
         assertEquals(String.valueOf(expected.getFidIm()[i]), im[i]);
      }
      assertTrue(frame.menuItemSave.isEnabled());
   }

   @Test
   public void deadTimeKeepsItsValueWhenTheEntryIsNotANonNegativeInteger() throws Exception
   {
      openResult(RESULT);
      onEdt(() -> {
         frame.textFieldNbComplex.setText("8");
         frame.comboBoxDeadTime.setSelectedItem("1");
         frame.table.setRowSelectionInterval(0, 1);
      });
      // "-2" parses as an integer but is still rejected, like "abc". After each rejection a run
      // still gives 9 lines, meaning the dead time stays 1.
      for (String entry : new String[] { "abc", "-2" }) {
         // Started with later, because setSelectedItem blocks until the modal message closes.
         assertEquals("Enter a positive integer for dead time",
               message(later(() -> frame.comboBoxDeadTime.setSelectedItem(entry))));
         onEdt(frame.buttonRunHI::doClick);
         assertEquals(9, frame.textAreaFIDReal.getText().split("\n").length);
      }
   }

   @Test
   public void openBinarySplitsAlternatingIntsIntoRealAndImaginary() throws Exception
   {
      // Even positions go to the real area and odd positions to the imaginary area. Values such as
      // 258 and -300000 span several bytes, so a wrong byte order would change them.
      choose(frame.menuItemOpenHI::doClick, binary(ByteOrder.LITTLE_ENDIAN, 258, -1, 7, -300000));
      assertEquals("258\n7\n", frame.textAreaFIDReal.getText());
      assertEquals("-1\n-300000\n", frame.textAreaFIDImag.getText());
      assertTrue(frame.menuItemSaveHI.isEnabled() && frame.menuItemSaveHIc.isEnabled());
   }

   @Test
   public void saveBinaryWritesTheRoundedFIDInTheChosenByteOrder() throws Exception
   {
      openResult(RESULT);
      onEdt(() -> {
         frame.textFieldNbComplex.setText("4");
         frame.table.setRowSelectionInterval(0, 2);
         frame.buttonRunHI.doClick();
      });
      String[] re = frame.textAreaFIDReal.getText().split("\n");
      String[] im = frame.textAreaFIDImag.getText().split("\n");
      // The saved file must interleave the rounded parts as re0, im0, re1, im1 and so on: eight
      // ints for four points.
      int[] fid = new int[8];
      for (int i = 0; i < 4; i++) {
         fid[2 * i] = (int) Math.round(Double.parseDouble(re[i]));
         fid[2 * i + 1] = (int) Math.round(Double.parseDouble(im[i]));
      }
      assertArrayEquals(fid, saveBinary(ByteOrder.LITTLE_ENDIAN));

      onEdt(frame.radioButtonBigEndian::doClick);
      assertArrayEquals(fid, saveBinary(ByteOrder.BIG_ENDIAN));
      // Reading the big-endian file back gives the even-position values, so the radio button's
      // order applies to opening as well as saving.
      choose(frame.menuItemOpenHI::doClick, binary(ByteOrder.BIG_ENDIAN, fid));
      assertEquals(fid[0] + "\n" + fid[2] + "\n" + fid[4] + "\n" + fid[6] + "\n", frame.textAreaFIDReal.getText());

      onEdt(frame.radioButtonLittleEndian::doClick);
      assertArrayEquals(fid, saveBinary(ByteOrder.LITTLE_ENDIAN));
   }

   @Test
   public void saveAsciiWritesAPlusOrMinusBiForTheFirstTDHalfPoints() throws Exception
   {
      // The six ints form the points (12, -3), (5, 0) and (7, 4). With 2 entered, only the first
      // two points are written.
      choose(frame.menuItemOpenHI::doClick, binary(ByteOrder.LITTLE_ENDIAN, 12, -3, 5, 0, 7, 4));
      onEdt(() -> frame.textFieldNbComplex.setText("2"));
      File plus = tmp.newFile();
      File minus = tmp.newFile();
      choose(frame.menuItemSaveHI::doClick, plus);
      choose(frame.menuItemSaveHIc::doClick, minus);
      // The first save writes the imaginary part as stored (12-3i); the second negates it (12+3i).
      // A zero imaginary part leaves only the real number.
      assertEquals("12-3i\n5\n", new String(Files.readAllBytes(plus.toPath())));
      assertEquals("12+3i\n5\n", new String(Files.readAllBytes(minus.toPath())));

      // Run HI's decimals are saved as they are shown.
      openResult(RESULT);
      onEdt(() -> {
         frame.table.setRowSelectionInterval(0, 0);
         frame.buttonRunHI.doClick();
      });
      String[] re = frame.textAreaFIDReal.getText().split("\n");
      String[] im = frame.textAreaFIDImag.getText().split("\n");
      choose(frame.menuItemSaveHI::doClick, plus);
      // Both parts are expected exactly as displayed in the text areas, joined by "+" and followed
      // by "i".
      assertEquals(re[0] + "+" + im[0] + "i\n" + re[1] + "+" + im[1] + "i\n",
            new String(Files.readAllBytes(plus.toPath())));
   }

   @Test
   public void clearFIDEmptiesBothTextAreas() throws Exception
   {
      choose(frame.menuItemOpenHI::doClick, binary(ByteOrder.LITTLE_ENDIAN, 1, 2));
      onEdt(frame.buttonClear::doClick);
      assertEquals("", frame.textAreaFIDReal.getText());
      assertEquals("", frame.textAreaFIDImag.getText());
   }

   // ********************** helpers **********************

   private static void onEdt(Runnable r) throws Exception
   {
      // invokeAndWait blocks until r finishes and rethrows anything r throws, wrapped in
      // InvocationTargetException, so failures on the event thread fail the test.
      SwingUtilities.invokeAndWait(r);
   }

   private static void waitFor(BooleanSupplier condition) throws Exception
   {
      // Polls every 20 ms for up to ten seconds. fail throws, which ends the loop.
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) fail("timed out");
         Thread.sleep(20);
      }
   }

   // Starts a user action on the event thread without waiting, as it opens a modal dialog. The
   // latch is never released if the action throws.
   private static CountDownLatch later(Runnable action)
   {
      CountDownLatch done = new CountDownLatch(1);
      SwingUtilities.invokeLater(() -> {
         action.run();
         done.countDown();
      });
      return done;
   }

   // Starts a user action that opens the file chooser, and approves it with file, or cancels it
   // when file is null.
   private CountDownLatch answer(Runnable action, File file) throws Exception
   {
      CountDownLatch done = later(action);
      // The chooser shows only after the event thread runs the action, so the answer must wait for
      // it.
      waitFor(() -> frame.fileChooserHI.isShowing());
      onEdt(() -> {
         if (file == null) {
            frame.fileChooserHI.cancelSelection();
            return;
         }
         frame.fileChooserHI.setSelectedFile(file);
         frame.fileChooserHI.approveSelection();
      });
      return done;
   }

   private void choose(Runnable action, File file) throws Exception
   {
      // Fails unless the action has returned within ten seconds of the answer.
      assertTrue(answer(action, file).await(10, TimeUnit.SECONDS));
   }

   // Waits for the message dialog of an action started by later, closes it and returns its message.
   private static String message(CountDownLatch done) throws Exception
   {
      // A one-element array lets the polling lambda hand the pane back.
      JOptionPane[] pane = new JOptionPane[1];
      waitFor(() -> {
         for (Window w : Window.getWindows()) {
            // Looks only at the first content component of each showing dialog. If more than one
            // matches, the last one found is used.
            if (w instanceof JDialog && w.isShowing()
                  && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
               pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            }
         }
         return pane[0] != null;
      });
      // Setting the value closes the message dialog, which lets the blocked action go on and
      // release the latch.
      onEdt(() -> pane[0].setValue(JOptionPane.OK_OPTION));
      assertTrue(done.await(10, TimeUnit.SECONDS));
      // getMessage returns Object, hence String.valueOf.
      return String.valueOf(pane[0].getMessage());
   }

   private void openResult(String text) throws Exception
   {
      File file = tmp.newFile();
      Files.write(file.toPath(), text.getBytes());
      choose(frame.menuItemOpen::doClick, file);
   }

   private void clickHeader(int column, boolean shift) throws Exception
   {
      onEdt(() -> {
         JTableHeader header = frame.table.getTableHeader();
         Rectangle r = header.getHeaderRect(column);
         // A single click at the middle of the column's header, 5 pixels down, passes the sorter's
         // one-click check. The Shift mask selects descending order.
         header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0,
               shift ? InputEvent.SHIFT_DOWN_MASK : 0, r.x + r.width / 2, 5, 1, false));
      });
   }

   private void assertColumn(int column, Object... values)
   {
      for (int row = 0; row < values.length; row++) {
         assertEquals(values[row], frame.table.getValueAt(row, column));
      }
   }

   private File binary(ByteOrder order, int... values) throws Exception
   {
      // Four bytes per int, with the byte order set before any putInt.
      ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(order);
      for (int v : values) b.putInt(v);
      File file = tmp.newFile();
      Files.write(file.toPath(), b.array());
      return file;
   }

   private int[] saveBinary(ByteOrder order) throws Exception
   {
      File file = tmp.newFile();
      choose(frame.menuItemSave::doClick, file);
      ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(order);
      // Integer division drops a trailing group of fewer than four bytes.
      int[] values = new int[b.remaining() / 4];
      for (int i = 0; i < values.length; i++) values[i] = b.getInt();
      return values;
   }
}
