/*
 * Wraps a bound AIDL connection to an eSIM service so callers can check eSIM support, list
 * profiles, and enable, disable, delete or download a profile by ICCID. A single shared instance
 * owns one ServiceConnection whose callbacks set and clear the remote proxy and the connected
 * flag. bindEsimService must be called first, and the asynchronous onServiceConnected must arrive
 * before any profile call reaches the service. Each profile method checks the connection, rejects
 * a null or empty ICCID, forwards the call, and logs a RemoteException instead of throwing it.
 * unbindEsimService resets all shared state so binding can start again.
 */
package com.custom.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.custom.mdm.esim.IEsimProgressCallback;
import com.custom.mdm.esim.IEsimService;

import java.util.List;

public class EsimAPI {
    private static final String TAG = "EsimUtils";
    private static final String ESIM_SERVICE_PACKAGE = "com.custom.mdm";
    private static final String ESIM_SERVICE_CLASS = "com.custom.mdm.AidlService";
    private static final String ESIM_SERVICE_ACTION = "com.custom.mdm.esim.IEsimService";
    private static EsimAPI instance;
    private IEsimService esimService;
    /**
     * Only the ServiceConnection callbacks and unbind change this, so it stays false after
     * bindService returns true until the system delivers onServiceConnected.
     */
    private boolean isServiceConnected = false;
    /**
     * Records that bindService accepted the request, whether or not the connection has arrived.
     * unbindEsimService checks it so it never calls unbindService on a connection that was never
     * bound, which would throw IllegalArgumentException.
     */
    private boolean isServiceBound = false;

    private EsimAPI() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * get one instance and therefore one ServiceConnection.
     */
    public static synchronized EsimAPI getInstance() {
        if (instance == null) {
            instance = new EsimAPI();
        }
        return instance;
    }

    /**
     * bindService and unbindService must receive this same object, so it is a final field created
     * once per instance.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            esimService = IEsimService.Stub.asInterface(service);
            isServiceConnected = true;
            Log.d(TAG, "eSIM服务连接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This fires when the service process dies, but the binding stays in place.
            // isServiceBound is therefore left true, and the system may call onServiceConnected
            // again later.
            esimService = null;
            isServiceConnected = false;
            Log.d(TAG, "eSIM服务连接断开");
        }
    };

    /**
     * 绑定eSIM服务
     * 
     * @param context 上下文
     * @return 是否绑定成功
     */
    public boolean bindEsimService(Context context) {
        if (context == null) {
            Log.e(TAG, "Context不能为空");
            return false;
        }

        // A bind that was requested but has not yet connected does not return here. It falls
        // through and calls bindService again with the same connection.
        if (isServiceConnected && esimService != null) {
            Log.d(TAG, "服务已连接，无需重复绑定");
            return true;
        }

        try {
            Intent intent = new Intent(ESIM_SERVICE_ACTION);
            intent.setClassName(ESIM_SERVICE_PACKAGE, ESIM_SERVICE_CLASS);
            // BIND_AUTO_CREATE starts the service if it is not running. A true result only means
            // the request was accepted; the proxy stays null until onServiceConnected runs.
            boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (result) {
                isServiceBound = true;
                Log.d(TAG, "eSIM服务绑定请求成功");
            } else {
                Log.e(TAG, "绑定eSIM服务失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "绑定服务时发生异常", e);
            return false;
        }
    }

    /**
     * 解绑eSIM服务
     * 
     * @param context 上下文
     */
    public void unbindEsimService(Context context) {
        if (context == null || !isServiceBound) {
            return;
        }

        try {
            context.unbindService(serviceConnection);
            Log.d(TAG, "eSIM服务解绑成功");
        } catch (Exception e) {
            Log.e(TAG, "解绑服务时发生异常", e);
        } finally {
            // These are cleared in finally so the object returns to the unbound state even if
            // unbindService throws. An explicit unbind does not trigger onServiceDisconnected, so
            // this is where the fields get reset.
            esimService = null;
            isServiceConnected = false;
            isServiceBound = false;
        }
    }

    /**
     * 检查eSIM服务是否已连接
     */
    public boolean isServiceConnected() {
        // Every remote call below goes through this check, so a call made before the connection
        // arrives returns its fallback instead of using a null proxy.
        return isServiceConnected && esimService != null;
    }

    /**
     * 检查设备是否支持eSIM
     * 
     * @return 是否支持eSIM，如果服务未连接或发生异常则返回false
     */
    public boolean isEsimSupported() {
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            return false;
        }

        try {
            return esimService.isEsimSupported();
        } catch (RemoteException e) {
            Log.e(TAG, "检查eSIM支持状态时发生异常", e);
            return false;
        }
    }

    /**
     * 获取所有profile列表
     * 
     * @return profile列表，如果服务未连接或发生异常则返回 null
     */
    public List<String> getProfiles() {
        // A null return covers both a missing connection and a RemoteException, so the caller
        // cannot tell these cases apart.
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            return null;
        }

        try {
            return esimService.getProfiles();
        } catch (RemoteException e) {
            Log.e(TAG, "获取profile列表时发生异常", e);
            return null;
        }
    }

    /**
     * 启用指定的profile
     * 
     * @param iccid profile的iccid
     */
    public void enableProfile(String iccid) {
        // Failures are only logged and nothing is returned, so the caller cannot tell whether the
        // profile was enabled. deleteProfile and disableProfile behave the same way.
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            return;
        }

        if (iccid == null || iccid.isEmpty()) {
            Log.e(TAG, "ICCID不能为空");
            return;
        }

        try {
            esimService.enableIProfile(iccid);
        } catch (RemoteException e) {
            Log.e(TAG, "启用profile时发生异常", e);
        }
    }

    /**
     * 删除指定的profile
     * 
     * @param iccid profile的iccid
     */
    public void deleteProfile(String iccid) {
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            return;
        }

        if (iccid == null || iccid.isEmpty()) {
            Log.e(TAG, "ICCID不能为空");
            return;
        }

        try {
            esimService.deleteProfile(iccid);
        } catch (RemoteException e) {
            Log.e(TAG, "删除profile时发生异常", e);
        }
    }

    /**
     * 下载指定iccid的profile
     * 
     * @param iccid profile的iccid
     * @param callback 下载进度回调接口，用于接收下载进度和状态更新
     */
    public void downloadProfile(String iccid, EsimProgressCallback callback) {
        // Unlike the other methods, each early exit is also reported through callback.onError, so
        // a listener learns about the failure and not just the log.
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            if (callback != null) {
                callback.onError("eSIM服务未连接");
            }
            return;
        }

        if (iccid == null || iccid.isEmpty()) {
            Log.e(TAG, "ICCID不能为空");
            if (callback != null) {
                callback.onError("ICCID不能为空");
            }
            return;
        }

        try {
            // This stub adapts the local callback to the AIDL interface. Calls coming from another
            // process arrive on a binder thread, so the callback must not assume it is on the main
            // thread.
            IEsimProgressCallback.Stub progressCallback = new IEsimProgressCallback.Stub() {
                @Override
                public void onProgress(int progress) throws RemoteException {
                    // callback may be null. Each stub method then drops the event, so a download
                    // can be started with no listener.
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void onComplete() throws RemoteException {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(String error) throws RemoteException {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            };
            esimService.downloadProfile(iccid, progressCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "下载profile时发生异常", e);
            if (callback != null) {
                // If getMessage() is null, string concatenation makes the text end with "null".
                callback.onError("下载profile时发生异常: " + e.getMessage());
            }
        }
    }

    /**
     * 禁用指定的profile
     * 
     * @param iccid profile的iccid
     */
    public void disableProfile(String iccid) {
        if (!isServiceConnected()) {
            Log.e(TAG, "eSIM服务未连接");
            return;
        }

        if (iccid == null || iccid.isEmpty()) {
            Log.e(TAG, "ICCID不能为空");
            return;
        }

        try {
            esimService.disableIProfile(iccid);
        } catch (RemoteException e) {
            Log.e(TAG, "禁用profile时发生异常", e);
        }
    }

    /**
     * 下载进度回调接口
     */
    public interface EsimProgressCallback {
        /**
         * 下载进度回调
         * @param progress 当前进度
         */
        void onProgress(int progress);

        /**
         * 下载完成回调
         */
        void onComplete();

        /**
         * 下载错误回调
         * @param error 错误信息
         */
        void onError(String error);
    }
}
