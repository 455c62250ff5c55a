/*
 * A static facade over the MDM service's ICustomAPI binder. init binds the service, the connection
 * callback stores the proxy in a static field, and each query or cash box call goes through
 * service(), which reads that field. bindService only starts the bind, so calls work only after
 * onServiceConnected has run. Before that, or after a disconnect clears the field, calls throw
 * IllegalStateException. A RemoteException from the binder passes straight to the caller.
 */
package com.custom.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class CustomAPI {
    private static final String TAG = "CustomAPI";
    private static final String MDM_SERVICE_PACKAGE = "com.custom.mdm";
    private static final String MDM_SERVICE_CLASS = "com.custom.mdm.AidlService";
    private static final String MDM_SERVICE_ACTION = "com.custom.mdm.ICustomAPI";
    /**
     * Set and cleared by the connection callback, read by init, isConnected and service(). Null
     * means not yet connected or disconnected.
     */
    private static ICustomAPI iCustomAPI;

    private CustomAPI() {
    }

    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iCustomAPI = ICustomAPI.Stub.asInterface(service);
            Log.d(TAG, "MDM服务连接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iCustomAPI = null;
            Log.d(TAG, "MDM服务连接断开");
        }
    };

    /**
     * 绑定MDM服务
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        if (context == null) {
            Log.e(TAG, "Context不能为空");
            return;
        }

        // A bind still in flight leaves this null, so a second init before onServiceConnected
        // issues another bindService.
        if (iCustomAPI != null) {
            Log.d(TAG, "服务已连接，无需重复绑定");
            return;
        }

        try {
            Intent intent = new Intent(MDM_SERVICE_ACTION);
            // Android rejects implicit intents for bindService, so the package and class are named
            // explicitly.
            intent.setClassName(MDM_SERVICE_PACKAGE, MDM_SERVICE_CLASS);
            // A false result leaves iCustomAPI null, so later calls throw IllegalStateException.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "MDM服务绑定请求成功");
            } else {
                Log.e(TAG, "绑定MDM服务失败");
            }
        } catch (Exception e) {
            // init does not pass the exception on. Callers learn of the failure only when a later
            // call throws IllegalStateException.
            Log.e(TAG, "绑定服务时发生异常", e);
        }
    }

    /**
     * 检查MDM服务是否已连接
     */
    public static boolean isConnected() {
        return iCustomAPI != null;
    }

    /**
     * 检查底座是否已连接
     */
    public static boolean isDockConnected() throws RemoteException {
        return service().isDockConnected();
    }

    /**
     * 检查设备是否正在充电
     */
    public static boolean isDeviceCharging() throws RemoteException {
        return service().isDeviceCharging();
    }

    /**
     * 检查USB CDC是否已打开
     */
    public static boolean isUsbCdcOn() throws RemoteException {
        return service().isUsbCdcOn();
    }

    /**
     * 获取钱箱信号线状态
     */
    public static int getCashBoxState() throws RemoteException {
        return service().getCashBoxState();
    }

    /**
     * 设置钱箱信号线：1 拉高，0 拉低
     *
     * @param value 信号线的值
     */
    public static void openCashBox(int value) throws RemoteException {
        service().openCashBox(value);
    }

    /**
     * 服务未连接时抛出异常，调用方不会把未执行的操作当作成功
     */
    private static ICustomAPI service() {
        // The field is read once into a local, so a disconnect between the check and the return
        // cannot hand back null.
        ICustomAPI api = iCustomAPI;
        if (api == null) {
            throw new IllegalStateException("MDM服务未连接");
        }
        return api;
    }
}
