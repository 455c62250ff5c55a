/*
 * Stand-in for the Citizen SDK's printer (the SDK is served by no registry): a simulated printer in
 * memory that runs no device or vendor code. openDrawer answers 0 while connected and keeps the call.
 */
package com.citizen.sdk;

import java.util.ArrayList;
import java.util.List;

public class ESCPOSPrinter {
    /** Return value of a call to a printer that is not connected. */
    public static final int ERR_NOT_CONNECTED = 1002;

    /** Simulated device state; a connected printer by default. */
    public boolean connected = true;
    /** Drawer opens the printer took, each as {drawer, pulseLength}. */
    public final List<int[]> drawerOpens = new ArrayList<>();

    public int openDrawer(int drawer, int pulseLength) {
        if (!connected) {
            return ERR_NOT_CONNECTED;
        }
        drawerOpens.add(new int[] {drawer, pulseLength});
        return 0;
    }
}
