/*
 * Stand-in for the CustomAPI binder of the device's MDM service (com.custom.mdm, not to be had here):
 * a simulated terminal that runs no device or vendor code. The Robolectric host hands it to
 * bindService. The cash box line follows openCashBox and getCashBoxState reads it back.
 */
package stubs.mdm;

import android.os.RemoteException;

import com.custom.mdm.ICustomAPI;

import java.util.ArrayList;
import java.util.List;

public class CustomApiServiceStandIn extends ICustomAPI.Stub {
    /** Simulated device state; docked, charging and USB CDC on by default. */
    public boolean dockConnected = true;
    public boolean deviceCharging = true;
    public boolean usbCdcOn = true;
    /** When set, the cash box line fails and openCashBox throws. */
    public boolean cashBoxLineFails;
    /** The cash box line's level. */
    public int cashBoxLine;
    /** Every level openCashBox set, in order. */
    public final List<Integer> cashBoxLineHistory = new ArrayList<>();

    @Override
    public boolean isDockConnected() {
        return dockConnected;
    }

    @Override
    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    @Override
    public boolean isUsbCdcOn() {
        return usbCdcOn;
    }

    @Override
    public int getCashBoxState() {
        return cashBoxLine;
    }

    @Override
    public void openCashBox(int value) throws RemoteException {
        if (cashBoxLineFails) {
            throw new RemoteException("Cash box line failed");
        }
        cashBoxLine = value;
        cashBoxLineHistory.add(value);
    }
}
