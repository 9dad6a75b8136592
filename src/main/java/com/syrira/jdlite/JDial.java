package com.syrira.jdlite;

import javax.swing.JOptionPane;

/**
  * The class JDial provides platform dependent functionality for manipulating
  * RAS entries.
  */
public class JDial {

    //implementation details

    private static final String  dllName = "jdlite";
    /**
     * Set only after System.loadLibrary returns. Every public method checks it and returns false,
     * null, -1 or NO_SUCH_ENTRY instead of calling native code.
     */
    private static boolean libLoaded = false;
    private int dialTimeOut = 2 * 60 * 1000;  //2 minutes in msec
    private int hangUpTimeOut = 10 * 1000;  //10 seconds in msec

    private static final String TRIAL_MES = "This is a trial version. Refer to www.vendor.example\r\nJust restart the application.";
    private static final int TRIAL_ERR = -100;

    /**
     *  Constant to indicate that a specified RAS entry does not exist.
     */
    public static final int NO_SUCH_ENTRY = -10;
    /**
     *  Constant to indicate that a specified RAS entry is active (i.e established connection).
     */
    public static final int ENTRY_IS_ACTIVE = -20;
    /**
     *  Constant to indicate that a specified RAS entry is dialing at the moment.
     */
    public static final int ENTRY_IS_DIALING = -30;
    /**
     *  Constant to indicate that an attempt to dial a specified RAS entry failed.
     */
    public static final int BAD_CONNECTION = -40;
    /**
     *  Constant to indicate that an attempt to dial a specified RAS entry succeeded.
     */
    public static final int EST_CONNECTION = 1;

    /**
     * Stays null when loading is skipped, so JDial() then throws a JDException whose cause is
     * null.
     */
    private static UnsatisfiedLinkError loadExc = null;

    /*
      * Loads os-dependent library <code>jdlite</code>
     */
    static {
        try {
            if (!libLoaded) {
                String osName = System.getProperty("os.name");
                // Substring test on os.name: any name containing "95", "98", "Me" or "NT" skips
                // loading. Every other name, including non-Windows ones, goes on to loadLibrary.
                if (osName.indexOf("95") != -1 || osName.indexOf("98") != -1 || osName.indexOf("Me") != -1 || osName.indexOf("NT") != -1)
                    System.out.println("com.syrira.jdlite.JDial: Library supports OS versions starting from Windows 2000 and later.");
                else {
                    // The file name comes from System.mapLibraryName, e.g. jdlite.dll on Windows,
                    // and is searched on java.library.path.
                    System.loadLibrary(dllName);
                    libLoaded = true;
                }
            }
        } catch (UnsatisfiedLinkError ex) {
            loadExc = ex;
        }
    }

    private native int dialUPAsyncNative(String entry, String userName, String password);
    private native int hangUpNative(String entry);
    private native String[] getActiveConnsNative();
    private native String[] getDialingConnsNative();
    private native String[] getEntriesNative();
    private native String getDefaultEntryNative();
    private native long getConnectionSpeedNative(String entry);

    /**
     * Creates an instance of JDial.
     *
     * @exception JDException the library <code>jdlite</code> was not loaded.
     *
     * @see JDException
     * @see JDException#getCause()
     * @see UnsatisfiedLinkError
     */

    public JDial() throws JDException {
        // Because the constructor checks the library, a caller holding an instance has a loaded
        // library.
        if (!libLoaded) {
            throw new JDException(loadExc);
        }
    }

    /**
     *  Returns true or false depending on whether passed parameter <code>entry</code> refers to already exist RAS
     * entry or not.
     *
     * @param entry string containing RAS entry name.
     * @return true or false depending on whether passed parameter <code>entry</code> refers to existed RAS
     *         entry or not.
     */
    public boolean entryExists (String entry) {
        if (!libLoaded) return false;
        String [] entries = getEntriesNative();
        if (entries ==null || entries.length == 0) return false;
        // Exact, case-sensitive match. A null entry never matches, so the result is false.
        for (int i = 0; i < entries.length; i++)
            if (entries [i].equals(entry)) return true;
        return false;
    }

    /**
     *  Returns true or false depending on whether passed parameter <code>entry</code> refers to active RAS
     * entry or not.
     * @param entry string containing RAS entry name.
     * @return true or false depending on whether passed parameter <code>entry</code> refers to active RAS
     *         entry or not.
     */
    public boolean entryIsActive(String entry) {
        if (!libLoaded) return false;
        String [] activeEntries = getActiveConnsNative ();
        if (activeEntries ==null || activeEntries.length == 0) return false;
        for (int i = 0; i < activeEntries.length; i++)
            if (activeEntries [i].equals(entry)) return true;
        return false;
    }

    /**
     *  Returns true or false depending on whether passed parameter <code>entry</code> refers to dialing RAS
     * entry or not.
     * @param entry string containing RAS entry name.
     * @return true or false depending on whether passed parameter <code>entry</code> refers to dialing RAS
     *         entry or not.
     */
    public boolean entryIsDialing (String entry) {
        if (!libLoaded) return false;
        String [] dialingConns = getDialingConnsNative ();
        if (dialingConns ==null || dialingConns.length == 0) return false;
        for (int i = 0; i < dialingConns.length; i++)
            if (dialingConns [i].equals(entry)) return true;
        return false;
    }

    /**
     *  Issues asynchronous request to dial a specified RAS entry.
     *
     * @param entry string containing RAS entry name.
     * @return constant <code>NO_SUCH_ENTRY</code> if a specified RAS entry does not exist,
     *                  constant <code>ENTRY_IS_ACTIVE</code> if a specified RAS entry is active,
     *                  constant <code>ENTRY_IS_DIALING</code> if a specified RAS entry is dialing at the moment,
     *         <p>
     *                  constant <code>BAD_CONNECTION</code> if an attempt to dial a specified RAS entry failed,
     *                  constant <code>EST_CONNECTION</code> if an attempt to dial a specified RAS entry succeeded.
     *
     * @see #NO_SUCH_ENTRY
     * @see #ENTRY_IS_ACTIVE
     * @see #ENTRY_IS_DIALING
     * @see #BAD_CONNECTION
     * @see #EST_CONNECTION
     */

    public int dialAsync (String entry) {
        // The order of checks decides which code is returned. A missing entry reports
        // NO_SUCH_ENTRY before activity is looked at. With the library unloaded, entryExists is
        // false, so the result is NO_SUCH_ENTRY. Each check is a separate native query.
        if (!entryExists(entry)) return NO_SUCH_ENTRY;
        if (entryIsActive(entry)) return ENTRY_IS_ACTIVE;
        if (entryIsDialing(entry)) return ENTRY_IS_DIALING;
        // Null credentials go to the native dialer. This is the only difference from the
        // three-argument form.
        int ret = dialUPAsyncNative(entry, null, null);
        System.gc();
        // Every native result other than 1 becomes BAD_CONNECTION. TRIAL_ERR also opens a modal
        // dialog that blocks the calling thread until it is dismissed.
        if (ret != EST_CONNECTION)  {
            if (ret == TRIAL_ERR) JOptionPane.showMessageDialog(null, TRIAL_MES, "Message", JOptionPane.WARNING_MESSAGE);
            return BAD_CONNECTION;
        }
        return EST_CONNECTION;
    }

    /**
     *  Issues asynchronous request to dial a specified RAS entry using the passed user name and password.
     *
     * @param entry string containing RAS entry name.
     * @param userName string containing user name.
     * @param password string containing password for a specified user name.
     * @return constant <code>NO_SUCH_ENTRY</code> if a specified RAS entry does not exist,
     *                  constant <code>ENTRY_IS_ACTIVE</code> if a specified RAS entry is active,
     *                  constant <code>ENTRY_IS_DIALING</code> if a specified RAS entry is dialing at the moment,
     *         <p>
     *                  constant <code>BAD_CONNECTION</code> if an attempt to dial a specified RAS entry failed,
     *                  constant <code>EST_CONNECTION</code> if an attempt to dial a specified RAS entry succeeded.
     *
     * @see #NO_SUCH_ENTRY
     * @see #ENTRY_IS_ACTIVE
     * @see #ENTRY_IS_DIALING
     * @see #BAD_CONNECTION
     * @see #EST_CONNECTION
     */
    public int dialAsync (String entry, String userName, String password) {
        if (!entryExists(entry)) return NO_SUCH_ENTRY;
        if (entryIsActive(entry)) return ENTRY_IS_ACTIVE;
        if (entryIsDialing(entry)) return ENTRY_IS_DIALING;
        int ret = dialUPAsyncNative(entry, userName, password);
        System.gc();
        if (ret != EST_CONNECTION) {
            if (ret == TRIAL_ERR) JOptionPane.showMessageDialog(null, TRIAL_MES, "Message", JOptionPane.WARNING_MESSAGE);
            return BAD_CONNECTION;
        }
        return EST_CONNECTION;
    }

    /**
     *  Hangs up a specified RAS entry.
     *
     * @param entry string containing RAS entry name.
     * @return
     *                  <code>true</code> if a specified RAS entry was successfully hanged up,
     *         <code>false</code> if an attempt to hang up a specified RAS entry failed.
     */
    public boolean hangUp(String entry) {
        if (!libLoaded) return false;
        // Unlike dialAsync, there is no existence or activity check here; the native result alone
        // decides.
        int ret = hangUpNative(entry);
        if (ret ==TRIAL_ERR) JOptionPane.showMessageDialog(null, TRIAL_MES, "Message", JOptionPane.WARNING_MESSAGE);
        // Only 1 counts as success. TRIAL_ERR shows the dialog and still returns false.
        if (ret == 1) return true;
        else return false;
    }

    /**
     *  Returns an array of string containing currently dialing RAS entries.
     *
     * @return an array of string containing currently dialing RAS entries.
     */
    public synchronized String[] getDialingConns() {
        // Returns null when the library is not loaded, so callers must handle null.
        if (!libLoaded) return null;
        return getDialingConnsNative();
    }

    /**
     *  Returns an array of string containing existing RAS entries.
     *
     * @return an array of string containing existing RAS entries, or <code>null</code> if library jdlite
     *         was not loaded.
     */
    public String[] getEntries() {
        if (!libLoaded) return null;
        return getEntriesNative();
    }

    /**
     *  Returns the dial timeout in milliseconds.
     *
     * @return the dial timeout in milliseconds.
     * @see #setDialTimeOut(int time)
     */
    public int getDialTimeOut () {
      return dialTimeOut;
    }

    /**
     *  Sets the dial timeout.
     * Note: by default the dial timeout is set to 2 minutes.
     *
     * @param time the dial timeout in milliseconds.
     * @see #getDialTimeOut()
     */
    public void setDialTimeOut (int time) {
      dialTimeOut = time;
    }

    /**
     *  Returns the hang up timeout in milliseconds.
     *
     * @return the hang up timeout in milliseconds.
     * @see #setHangUpTimeOut(int time)
     */
    public int getHangUpTimeOut () {
      return hangUpTimeOut;
    }

    /**
     *  Sets the hang up timeout.
     * Note: by default the hang up timeout is set to 10 seconds.
     *
     * @param time the hang up timeout in milliseconds.
     * @see #getHangUpTimeOut()
     */
    public void setHangUpTimeOut(int time) {
      hangUpTimeOut = time;
    }

    /**
     *  Returns the connection speed of a specified RAS entry, or -1 if the library is not loaded
     * or <code>entry</code> is <code>null</code>.
     *
     * @param entry string containing RAS entry name.
     * @return the connection speed of a specified RAS entry, or -1 if the library is not loaded
     *         or <code>entry</code> is <code>null</code>.
     */
    public long getConnectionSpeed (String entry) {
        if (!libLoaded) return -1;
        // Null is screened here, so the native side only receives non-null names. -1 is also the
        // not-loaded result.
        if (entry != null) return getConnectionSpeedNative(entry);
        else return -1;
    }

    /**
     *  Returns the RAS entry name to be used as the default entry.
     *
     * @return
     *               string containing default RAS entry name if it is set or
     *               empty string if default RAS entry is not set,
     * <p>
     *               <code>null</code> if the library is not loaded or no default entry
     *               could be determined.
     *
     */
    public String getDefaultEntry () {
        if (!libLoaded) return null;
        String s = getDefaultEntryNative();
        // The native reply is decoded as follows: null or empty gives null, the exact marker \#no
        // default entries#\ gives "", any other text starting with \# gives null, and anything
        // else is the entry name.
        if (s == null || s.length() == 0) return null;
        if (s.equals("\\#no default entries#\\")) return "";
        else if (s.startsWith("\\#")) return null;
        else return s;
    }
}
