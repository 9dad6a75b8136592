/*
 * Checks JDial's return codes and state queries against phonebook and registry files whose paths
 * come from the RASPHONE and WINREG environment variables. Every test starts from a rewritten
 * phonebook holding Home, with a number, credentials and speed 56000, and Silent, with no number.
 * tearDown hangs up Home so no connection carries into the next test.
 */
package com.syrira.jdlite;

import static org.junit.Assert.*;

import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * JDial through the real jdlite library, on the phonebook and registry files
 * that the pom names in RASPHONE and WINREG.
 */
public class JDialTest {

  private JDial jd;

  /**
   * Overwrites the file named by the environment variable, which must be set; JDialSampleTest uses
   * it too.
   */
  static void write(String variable, String text) throws IOException {
    FileWriter w = new FileWriter(System.getenv(variable));
    w.write(text);
    w.close();
  }

  @Before
  public void setUp() throws Exception {
    write("RASPHONE", "[Home]\nPhoneNumber=5551234\nUser=guest\nPassword=secret\nSpeed=56000\n\n"
        + "[Silent]\nUser=guest\nPassword=secret\n");
    jd = new JDial();
  }

  @After
  public void tearDown() {
    // Harmless when nothing is active, since hangUp then returns false.
    jd.hangUp("Home");
  }

  @Test
  public void listsTheEntries() {
    assertArrayEquals(new String[] {"Home", "Silent"}, jd.getEntries());
    assertTrue(jd.entryExists("Silent"));
    assertFalse(jd.entryExists("Nowhere"));
  }

  @Test
  public void dialsWithSavedCredentialsAndHangsUp() {
    assertEquals(JDial.EST_CONNECTION, jd.dialAsync("Home"));
    assertTrue(jd.entryIsActive("Home"));
    // The reported speed is the Speed value from the phonebook.
    assertEquals(56000, jd.getConnectionSpeed("Home"));
    assertEquals(JDial.ENTRY_IS_ACTIVE, jd.dialAsync("Home"));
    assertTrue(jd.hangUp("Home"));
    assertFalse(jd.entryIsActive("Home"));
    assertEquals(0, jd.getConnectionSpeed("Home"));
    assertFalse(jd.hangUp("Home"));
  }

  @Test
  public void dialsWithGivenCredentials() {
    assertEquals(JDial.BAD_CONNECTION, jd.dialAsync("Home", "guest", "wrong"));
    assertFalse(jd.entryIsActive("Home"));
    assertEquals(JDial.EST_CONNECTION, jd.dialAsync("Home", "guest", "secret"));
  }

  @Test
  public void failedDials() {
    assertEquals(JDial.NO_SUCH_ENTRY, jd.dialAsync("Nowhere"));
    // Silent has credentials but no PhoneNumber, so its dial fails.
    assertEquals(JDial.BAD_CONNECTION, jd.dialAsync("Silent"));
    assertEquals(0, jd.getDialingConns().length);
  }

  @Test
  public void dialIsBoundedByTheTimeOut() {
    jd.setDialTimeOut(200);
    long start = System.currentTimeMillis();
    assertEquals(JDial.BAD_CONNECTION, jd.dialAsync("Home"));
    // With a timeout of 200, the failed dial must return within 900 ms of wall time and leave no
    // dialing state.
    assertTrue(System.currentTimeMillis() - start < 900);
    assertFalse(jd.entryIsDialing("Home"));
  }

  @Test(timeout = 5000)
  public void reportsADialInProgress() throws Exception {
    // Dialing on a second thread lets this thread see the dial in progress, polled every 20 ms.
    Thread dial = new Thread() {
      public void run() {
        jd.dialAsync("Home");
      }
    };
    dial.start();
    while (!jd.entryIsDialing("Home")) Thread.sleep(20);
    assertArrayEquals(new String[] {"Home"}, jd.getDialingConns());
    assertEquals(JDial.ENTRY_IS_DIALING, jd.dialAsync("Home"));
    dial.join();
    assertTrue(jd.entryIsActive("Home"));
  }

  @Test
  public void readsTheDefaultEntry() throws IOException {
    write("WINREG", "[HKEY_CURRENT_USER\\RemoteAccess]\nInternetProfile=Home\n");
    assertEquals("Home", jd.getDefaultEntry());
    // A missing InternetProfile value or an empty registry file both yield an empty string.
    write("WINREG", "[HKEY_CURRENT_USER\\RemoteAccess]\n");
    assertEquals("", jd.getDefaultEntry());
    write("WINREG", "");
    assertEquals("", jd.getDefaultEntry());
  }
}
