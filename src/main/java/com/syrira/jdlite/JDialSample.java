/*
 * Shows a window that lists RAS entries from a JDial instance and dials or hangs up the selected
 * ones. The constructor builds the components, creates the JDial, fills the list, centres a
 * fixed-size frame and registers a shutdown hook. Each button press starts one background thread
 * per selected entry. That thread calls JDial and then posts a status line to the text area on the
 * event dispatch thread. The jd field is shared by all these threads and by the hook.
 */
package com.syrira.jdlite;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The sample application demonstrates jdlite functionality.
 */
public class JDialSample extends JFrame
{
  private JDial jd = null;
  private DefaultListModel entryListModel = new DefaultListModel();
	private JButton connectButton;
	private JButton hangupButton;
	private JList entryList;
	private JScrollPane jScrollPane1;
	private JButton updateButton;
	private JScrollPane jScrollPane2;
	private JTextArea textArea;

 /**
  * Constructs the sample <code>JDialSample</code> instance.
  * If operating system differs from Windows 2000 or later system is exited.
  */
  public JDialSample() {
    super();
    initComponents();

    // The model is attached before updateList fills it, so the entries loaded below appear in the
    // list.
    entryList.setModel(entryListModel);
    try {
      // When the native library did not load, the message and its UnsatisfiedLinkError cause are
      // printed and the JVM ends, so later code can count on jd being non-null.
      jd = new JDial();
    } catch (JDException ex) {
      System.err.println(ex);
      System.err.println(ex.getCause());
      System.exit(0);
    }

    updateList();

    int wFrame = 450;
    int hFrame = 374;
    setSize(new Dimension(wFrame, hFrame));
    int wScreen = Toolkit.getDefaultToolkit().getScreenSize().width;
    int hScreen = Toolkit.getDefaultToolkit().getScreenSize().height;
    // Centres the frame: on a 1024x768 screen the location is ((1024-450)/2, (768-374)/2) = (287,
    // 197).
    setLocation ((wScreen - wFrame)/2, (hScreen - hFrame)/2);
    this.setResizable(false);

    entryList.setSelectedIndex(0);
    // The hook runs whenever the JVM exits, including through EXIT_ON_CLOSE.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
          endApp();
      }
    });
  }

    /**
     * Hangs up only the entries JDial reports as still dialing; active connections are left up.
     */
    private void endApp() {
        String[] conns = jd.getDialingConns();
        if (conns != null) {
            for (int i = 0; i < conns.length; i ++) jd.hangUp(conns[i]);
        }
    }

  private void initComponents() {
		updateButton = new JButton();
		connectButton = new JButton();
		hangupButton = new JButton();
		jScrollPane1 = new JScrollPane();
		jScrollPane2 = new JScrollPane();
		entryList = new JList();
		textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

		// With no layout manager every component is placed by setBounds in absolute pixels, and
		// the frame is not resizable, so those positions stay valid.
		getContentPane().setLayout(null);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("com.syrira.jdlite Sample");

		updateButton.setText("Update Entries");
    updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        updateButtonAp(evt);
      }
    });

		getContentPane().add(updateButton);
		updateButton.setBounds(315, 165, 110, 23);

		connectButton.setText("Connect");
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        connectButtonAp(evt);
      }
    });
		getContentPane().add(connectButton);
		connectButton.setBounds(10, 314, 100, 23);

		hangupButton.setText("Hang up");
    hangupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        hangupButtonAp(evt);
      }
    });
		getContentPane().add(hangupButton);
		hangupButton.setBounds(117, 314, 110, 23);

		jScrollPane1.setViewportView(entryList);
		jScrollPane2.setViewportView(textArea);

		getContentPane().add(jScrollPane1);
		jScrollPane1.setBounds(10, 10, 290, 143);
		getContentPane().add(jScrollPane2);
		jScrollPane2.setBounds(10, 165, 290, 143);
	}

  /**
   * If getEntries returns null, names.length throws a NullPointerException that the empty catch
   * swallows, leaving the list empty.
   */
  private void updateList () {
    entryListModel.clear();
    try {
      String[] names = jd.getEntries();
      for (int i = 0; i < names.length; i++)
        entryListModel.addElement(names [i]);
      entryList.repaint();
    } catch (Exception e) {
    }
    // Selects the first entry; on an empty model JList ignores the call.
    entryList.setSelectedIndex(0);
  }

  private void hangupButtonAp(ActionEvent evt) {
    final int savedIndex = entryList.getSelectedIndex();
    // Returns every selected entry, or an empty array when nothing is selected, in which case the
    // loop does nothing.
    final Object [] entries = entryList.getSelectedValues();
    if (entries == null) return;

    for (int i = 0; i < entries.length; i++) {
      // The loop index is copied to a final local so each anonymous thread captures its own entry.
      final int j = i;
      Thread th = new Thread () {
        public void run () {
          // The blocking native hang-up runs off the event thread, and the text area is touched
          // only through invokeLater.
          final boolean result = jd.hangUp((String)entries[j]);
          SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  // Only success is reported; a failed hang-up writes nothing.
                  if (result) textArea.setText(textArea.getText() + entries[j] + ": connection hanged up\r\n");
                }
              }
            );
          }
      };
      th.start();
    }
    // Reselects the lowest selected index, which narrows a multiple selection to that one entry.
    entryList.setSelectedIndex(savedIndex);
  }

	private void connectButtonAp(ActionEvent evt) {
    final int savedIndex = entryList.getSelectedIndex();
    final Object [] entries = entryList.getSelectedValues();
    if (entries == null) return;
    for (int i = 0; i < entries.length; i++) {
      final int j = i;
      Thread th = new Thread () {
        public void run () {
          // dialAsync checks existence, then active, then dialing, before it dials; each returned
          // constant maps to one status line below.
          final int result = jd.dialAsync((String)entries[j]);
          SwingUtilities.invokeLater(
              new Runnable() {
                public void run() {
                  if (result == JDial.EST_CONNECTION) textArea.setText(textArea.getText() + entries[j] + ": connection established\r\n");
                  else if (result == JDial.BAD_CONNECTION) textArea.setText(textArea.getText() + entries[j] + ": bad connection\r\n");
                  else if (result == JDial.ENTRY_IS_ACTIVE) textArea.setText(textArea.getText() + entries[j] + ": already activated\r\n");
                  else if (result == JDial.ENTRY_IS_DIALING) textArea.setText(textArea.getText() + entries[j] + ": is dialing\r\n");
                  else if (result == JDial.NO_SUCH_ENTRY) textArea.setText(textArea.getText() + entries[j] + ": no such entry\r\n");
                }
              }
            );
          }
      };
      th.start();
    }
    entryList.setSelectedIndex(savedIndex);
	}

  private void updateButtonAp(ActionEvent evt) {
    updateList();
  }

  public static void main(String[] args) {
    try {
      // If the Windows look and feel cannot be set, the exception is ignored and the default look
      // and feel stays.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch(Exception e) {
    }

    // The frame is built and shown on the event dispatch thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        new JDialSample().setVisible(true);
      }
    });
  }
}
