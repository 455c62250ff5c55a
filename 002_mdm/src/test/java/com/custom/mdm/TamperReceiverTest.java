/*
 * Checks that TamperReceiver passes the sensorValue extra of tamper broadcasts to its listener
 * only while it is registered and only when the sender holds the MDM tamper-detection permission.
 */
package com.custom.mdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TamperReceiverTest {
    private static final String ACTION_TAMPER_DETECTION = "com.custom.action.tamper.detection";

    @Test
    public void deliversSensorValuesOnlyWhileRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> values = new ArrayList<>();
        TamperReceiver receiver = new TamperReceiver();
        receiver.setTamperSensorEventListener(values::add);
        receiver.register(app);

        // A sender without the MDM service's permission is not heard.
        app.sendBroadcast(new Intent(ACTION_TAMPER_DETECTION).putExtra("sensorValue", "forged"));
        // Robolectric delivers broadcasts through the main looper, and idling it runs the receiver
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), values);

        shadowOf(app).grantPermissions("com.custom.mdm.permission.TAMPER_DETECTION");
        app.sendBroadcast(new Intent(ACTION_TAMPER_DETECTION).putExtra("sensorValue", "cover"));
        // A broadcast with no sensorValue extra adds nothing, so the listener is not called with a
        // null value.
        app.sendBroadcast(new Intent(ACTION_TAMPER_DETECTION));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cover"), values);

        receiver.unRegister(app);
        // After unRegister, the same permitted broadcast no longer reaches the listener.
        app.sendBroadcast(new Intent(ACTION_TAMPER_DETECTION).putExtra("sensorValue", "mesh"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cover"), values);
    }
}
