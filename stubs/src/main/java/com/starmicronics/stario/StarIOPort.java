/*
 * Stand-in for the Star SDK's printer port (the SDK is served by no registry): a simulated printer in
 * memory that runs no device or vendor code. getPort finds only the printers put in PRINTERS, one
 * caller at a time until releasePort; the port keeps the bytes written to it.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {
    /** The simulated printers, by port name. */
    public static final Map<String, StarIOPort> PRINTERS = new HashMap<>();

    /** Simulated device state; online, cover closed and paper in by default. */
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    /** True from getPort until releasePort. */
    public boolean inUse;
    public int endCheckedBlockTimeoutMillis;
    /** Every byte written to the port. */
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis,
                                                  Context context) throws StarIOPortException {
        StarIOPort port = PRINTERS.get(portName);
        if (port == null) {
            throw new StarIOPortException("No printer at " + portName);
        }
        if (port.inUse) {
            throw new StarIOPortException("Port in use: " + portName);
        }
        port.inUse = true;
        return port;
    }

    public static synchronized void releasePort(StarIOPort port) {
        port.inUse = false;
    }

    public StarPrinterStatus beginCheckedBlock() {
        return status();
    }

    public void writePort(byte[] data, int offset, int size) {
        written.write(data, offset, size);
    }

    public void setEndCheckedBlockTimeoutMillis(int millis) {
        endCheckedBlockTimeoutMillis = millis;
    }

    public StarPrinterStatus endCheckedBlock() {
        return status();
    }

    private StarPrinterStatus status() {
        StarPrinterStatus status = new StarPrinterStatus();
        status.offline = offline;
        status.coverOpen = coverOpen;
        status.receiptPaperEmpty = receiptPaperEmpty;
        return status;
    }
}
