/*
 * The Robolectric host's part for the device's MDM service (package com.custom.mdm, not to be had
 * here): bindService hands over one stand-in binder per interface, connected at once. The binders
 * are the same for the whole run, as a device's service outlives the classes that bound it.
 */
package stubs.mdm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

public final class MdmServiceHost {
    public static final EsimServiceStandIn ESIM = new EsimServiceStandIn();
    public static final CustomApiServiceStandIn CUSTOM_API = new CustomApiServiceStandIn();

    private static final ComponentName SERVICE = new ComponentName("com.custom.mdm", "com.custom.mdm.AidlService");

    private MdmServiceHost() {
    }

    /** Registers the stand-ins for the intents that EsimAPI and CustomAPI bind on {@code app}. */
    public static void install(Application app) {
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent("com.custom.mdm.esim.IEsimService"), SERVICE, ESIM);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent("com.custom.mdm.ICustomAPI"), SERVICE, CUSTOM_API);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    private static Intent intent(String action) {
        return new Intent(action).setComponent(SERVICE);
    }
}
