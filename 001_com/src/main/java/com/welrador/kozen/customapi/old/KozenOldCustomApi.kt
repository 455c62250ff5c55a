/*
 * Loads a vendor API class from a jar bundled in the app's assets through its own class loader,
 * then drives it entirely by reflection to open a cash drawer. Every public call goes through
 * ensureLoaded, which shares one loader. openCashBox runs init first, then waits for the service
 * connection, then toggles the drawer line. The loader and the initialized flag are volatile and
 * guarded by the object's monitor, so concurrent callers build and initialize only once.
 */
package com.welrador.kozen.customapi.old

import android.content.Context
import java.io.File
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.delay

object KozenOldCustomApi {
    private const val DEX_ASSET = "kozen_old_custom_api.jar"
    private const val API_CLASS = "com.custom.mdm.CustomAPI"
    private const val CONNECT_TIMEOUT_MS = 5000L
    private const val CONNECT_POLL_MS = 100L

    @Volatile
    private var classLoader: KozenOldCustomApiClassLoader? = null

    @Volatile
    private var initialized = false

    /**
     * Double-checked lazy creation: the unlocked read serves the common case, and the second read
     * inside the lock stops two threads from each building a loader. The application context is
     * used so the loader does not keep an Activity alive.
     */
    private fun ensureLoaded(context: Context): Class<*> {
        val loader = classLoader ?: synchronized(this) {
            classLoader ?: createClassLoader(context.applicationContext).also {
                classLoader = it
            }
        }
        return loader.loadClass(API_CLASS)
    }

    private fun createClassLoader(context: Context): KozenOldCustomApiClassLoader {
        // Extract the bundled jar into the code cache once
        val dexOut = File(context.codeCacheDir, "kozen_old_custom_api.dex")
        if (!dexOut.exists()) {
            context.assets.open(DEX_ASSET).use { input ->
                dexOut.outputStream().use { output -> input.copyTo(output) }
            }
        }

        val optimizedDir = File(context.codeCacheDir, "kozen_old_custom_api_opt")
        optimizedDir.mkdirs()

        @Suppress("DEPRECATION")
        return KozenOldCustomApiClassLoader(
            dexPath = dexOut.absolutePath,
            optimizedDirectory = optimizedDir.absolutePath,
            parent = context.classLoader,
        )
    }

    fun init(context: Context) {
        if (initialized) return

        synchronized(this) {
            if (initialized) return
            val api = ensureLoaded(context)
            // The flag is set only after the reflective init call returns, so if it throws,
            // initialized stays false and the next call tries again.
            val method = api.getMethod("init", Context::class.java)
            method.invoke(null, context.applicationContext)
            initialized = true
        }
    }

    fun isConnected(context: Context): Boolean {
        val api = ensureLoaded(context)
        return api.getMethod("isConnected").invoke(null) as Boolean
    }

    suspend fun waitUntilConnected(
        context: Context,
        timeoutMs: Long = CONNECT_TIMEOUT_MS,
    ): Boolean {
        // With the default 5000 ms timeout and 100 ms pause, this polls about 50 times. The check
        // after the loop gives one last chance once the deadline has passed.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (isConnected(context)) return true
            delay(CONNECT_POLL_MS)
        }
        return isConnected(context)
    }

    suspend fun openCashBox(context: Context) {
        val appContext = context.applicationContext
        init(appContext)
        if (!waitUntilConnected(appContext)) {
            throw IllegalStateException("CustomAPI 1.9.2 service not connected after ${CONNECT_TIMEOUT_MS}ms")
        }

        // Short high pulse on the drawer line, then back to low
        openCashBoxPulse(appContext, 1)
        delay(100)
        openCashBoxPulse(appContext, 0)
    }

    private fun openCashBoxPulse(context: Context, value: Int) {
        val apiClass = ensureLoaded(context)
        // The service binder is held in a private static field of the API class
        val binderField = apiClass.getDeclaredField("iCustomAPI").apply {
            isAccessible = true
        }
        val iCustomApi = binderField.get(null)
            ?: throw IllegalStateException("CustomAPI 1.9.2 binder is null")
        // The method is looked up on the runtime class of the binder object and takes a primitive
        // int parameter.
        val openCashBox = iCustomApi.javaClass.getMethod("openCashBox", Int::class.javaPrimitiveType)
        try {
            openCashBox.invoke(iCustomApi, value)
        } catch (e: InvocationTargetException) {
            // Unwraps the reflection wrapper so callers see the exception the service threw. If
            // there is no target, the wrapper itself is rethrown.
            throw e.targetException ?: e
        }
    }
}
