package com.syrira.jdlite;

/**
 * The class JDException provides exception informaion about throwed exceptions
 * while loading <code>jdlite</code> library.
 * @see JDial#JDial()
 * @see #getCause()
 */
public class JDException extends Exception {

    /**
     * Holds the load failure. It stays null when the OS check skips loading, because no error is
     * thrown then.
     */
    private UnsatisfiedLinkError exception;

    /**
     * Constructs an <code>JDException</code> object with a detail message <code>"failed to load jdlite library..."</code>
     * and associates parameter <code>exc</code> with this <code>JDException</code>.
     *
     * @param exc the throwed exception during loading <code>jdlite</code> library.
     * @see JDial#JDial()
     */
    public JDException(UnsatisfiedLinkError exc) {
        super("failed to load jdlite library...");
        exception = exc;
    }

    /**
     * Returns the cause of this exception.
     * @return exception associated with this <code>JDException</code>.
     * @see JDial#JDial()
     */
    public Throwable getCause() {
        return exception;
    }
}
