/*
 * Launches the sample application through main, waits for its JDialSample window, and drives it as
 * a user would. Components are found by type and button text with a recursive search, buttons are
 * clicked on the event dispatch thread, and outcomes are read by polling the log text area, with
 * the found window kept in frame for every lookup.
 */
package com.syrira.jdlite;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The window as main builds it, on the real jdlite library; needs a display.
 */
public class JDialSampleTest {

  private Frame frame;

  /**
   * Depth-first search that returns the first match in child order, or null; a non-null text is
   * compared as JButton text, so it is passed only with the JButton type.
   */
  private Component find(Container c, Class type, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i]) && (text == null || text.equals(((JButton) children[i]).getText())))
        return children[i];
      if (children[i] instanceof Container) {
        Component found = find((Container) children[i], type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private void press(String text) throws Exception {
    final JButton button = (JButton) find(frame, JButton.class, text);
    // invokeAndWait returns only after the click's listeners have run, so the assertions that
    // follow see the updated list.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
  }

  /**
   * Polls every 50 ms with no limit of its own; only the 20000 ms test timeout ends a wait for
   * text that never appears.
   */
  private void waitForLog(String line) throws InterruptedException {
    JTextArea log = (JTextArea) find(frame, JTextArea.class, null);
    while (log.getText().indexOf(line) == -1) Thread.sleep(50);
  }

  @Test(timeout = 20000)
  public void connectsAndHangsUpTheSelectedEntry() throws Exception {
    JDialTest.write("RASPHONE", "[Home]\nPhoneNumber=5551234\n");
    JDialSample.main(new String[0]);
    while (frame == null || !frame.isShowing()) {
      Thread.sleep(50);
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++)
        if (frames[i] instanceof JDialSample) frame = frames[i];
    }
    JList list = (JList) find(frame, JList.class, null);
    assertEquals("Home", list.getSelectedValue());

    JDialTest.write("RASPHONE", "[Home]\nPhoneNumber=5551234\n\n[Office]\nPhoneNumber=5550000\n");
    press("Update Entries");
    assertEquals(2, list.getModel().getSize());
    assertEquals("Home", list.getSelectedValue());

    press("Connect");
    waitForLog("Home: connection established");
    press("Hang up");
    waitForLog("Home: connection hanged up");
    frame.dispose();
  }
}
