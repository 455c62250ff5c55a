/*
 * Stand-in for the Epson ePOS2 SDK's printer (the SDK is served by no registry): a simulated printer
 * in memory that runs no device or vendor code. Commands wait in a buffer until sendData, which
 * delivers them only while the printer is connected and keeps what it delivered.
 */
package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final int PARAM_DEFAULT = -2;

    /** Simulated device state; a connected printer by default. */
    public boolean connected = true;
    /** Drawer pulses the printer received, each as {drawer, time}. */
    public final List<int[]> sentPulses = new ArrayList<>();

    private final List<int[]> commandBuffer = new ArrayList<>();

    public void clearCommandBuffer() {
        commandBuffer.clear();
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        commandBuffer.add(new int[] {drawer, time});
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (!connected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        sentPulses.addAll(commandBuffer);
    }
}
