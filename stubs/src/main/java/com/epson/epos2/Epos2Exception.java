/*
 * Stand-in for the Epson ePOS2 SDK's exception (the SDK is served by no registry): runs no device or
 * vendor code. It carries the status of a failed call of the simulated printer.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {
    /** Status of a send to a printer that is not connected. */
    public static final int ERR_CONNECT = 2;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
