/*
 * Receives tamper-detection broadcasts and passes each broadcast's sensor value string to one
 * registered listener. The owner sets the listener, calls register to subscribe with a permission
 * requirement, and calls unRegister to stop. onReceive forwards a value only when a listener is
 * set and the broadcast carries a non-null sensor value.
 */
package com.custom.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class TamperReceiver extends BroadcastReceiver {
    private static final String TAG = "TamperReceiver";

    private static final String ACTION_TAMPER_DETECTION = "com.custom.action.tamper.detection";
    private static final String EXTRA_SENSOR_VALUE = "sensorValue";
    // Only a sender holding this permission (the device's MDM service in com.custom.mdm, or the system) reaches the listener.
    private static final String PERMISSION_TAMPER_DETECTION = "com.custom.mdm.permission.TAMPER_DETECTION";

    /**
     * Broadcasts that arrive while this is null are dropped, not queued.
     */
    private TamperSensorEventListener sensorEventListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "action = " + action);

        if(action.equals(ACTION_TAMPER_DETECTION) && sensorEventListener != null) {
            String sensorValue = intent.getStringExtra(EXTRA_SENSOR_VALUE);
            Log.d(TAG, "sensorValue = " + sensorValue);
            if(sensorValue != null) {
                sensorEventListener.onTamperValue(sensorValue);
            }
        }
    }
    public void setTamperSensorEventListener(TamperSensorEventListener listener) {
        sensorEventListener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TAMPER_DETECTION);
        // The permission argument makes the system deliver broadcasts only from senders holding
        // that permission. The null handler means onReceive runs on the main thread.
        context.registerReceiver(this, filter, PERMISSION_TAMPER_DETECTION, null);
    }

    public void unRegister(Context context){
        // unregisterReceiver throws IllegalArgumentException if this receiver is not registered,
        // so this must follow a successful register.
        context.unregisterReceiver(this);
    }

    public interface TamperSensorEventListener {
        public void onTamperValue(String sensorValue);
    }
}
