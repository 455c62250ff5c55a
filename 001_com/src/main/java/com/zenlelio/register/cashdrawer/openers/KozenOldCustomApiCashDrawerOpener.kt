/*
 * Opens a cash drawer through the Kozen CustomAPI 1.9.2 library. open() initializes the library
 * with the application context, logs whether it reports a connection, then sends the open pulse.
 * Any throwable is logged and returned as a Failure rather than thrown, so a caller like
 * KozenP18CashDrawerOpener can still go on to its next path.
 */
package com.zenlelio.register.cashdrawer.openers

import android.content.Context
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import com.welrador.kozen.customapi.old.KozenOldCustomApi

/**
 * Kozen CustomAPI **1.9.2** path:
 *
 * ```
 * KozenOldCustomApi.init(applicationContext)
 * KozenOldCustomApi.openCashBox(applicationContext)
 * ```
 */
class KozenOldCustomApiCashDrawerOpener(
    private val context: Context,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_CUSTOM_API_1_9_2

    override suspend fun open(): CashDrawerResult = try {
        logger.info(TAG, "start (Kozen CustomAPI 1.9.2 path)")
        val appContext = context.applicationContext
        KozenOldCustomApi.init(appContext)
        // The connection state is only logged; a false value does not stop the openCashBox call
        // below.
        val connected = KozenOldCustomApi.isConnected(context)
        logger.info(TAG, "CustomAPI 1.9.2 isConnected=$connected")

        KozenOldCustomApi.openCashBox(appContext)
        logger.info(TAG, "openCashBox pulse completed without exception")
        // Success here means only that openCashBox returned without throwing; the drawer's
        // physical state is not checked.
        CashDrawerResult.Success
    } catch (t: Throwable) {
        // A throwable without a message gets a fixed fallback text, so the Failure always carries
        // a message.
        val msg = t.message ?: "CustomAPI 1.9.2 openCashBox failed"
        logger.error(TAG, msg, t)
        CashDrawerResult.Failure(message = msg, cause = t)
    }

    companion object {
        private const val TAG = "KozenOldCustomApi"
    }
}
