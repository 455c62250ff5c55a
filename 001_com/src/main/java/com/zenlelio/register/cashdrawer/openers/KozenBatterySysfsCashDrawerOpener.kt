package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.delay

/**
 * Kozen battery drawer via sysfs; waits [PULSE_DELAY_MS] between writing `"1"` and `"0"`.
 */
internal class KozenBatterySysfsCashDrawerOpener(
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    private val path: String = PATH,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_BATTERY_SYSFS

    /**
     * Executes the open-then-close pulse pair with a short delay; surfaces I/O errors as [CashDrawerResult.Failure].
     */
    override suspend fun open(): CashDrawerResult = try {
        // The drawer line is raised, held for PULSE_DELAY_MS, then lowered; if the first write
        // fails, "0" is never written.
        writeValue(1)
        // delay suspends rather than blocking, but the file writes themselves still block the
        // calling thread.
        delay(PULSE_DELAY_MS)
        // If this write fails after "1" succeeded, the node stays at "1" and the attempt is
        // reported as a Failure.
        writeValue(0)
        CashDrawerResult.Success
    } catch (e: Exception) {
        logger.error(TAG, e.message ?: "battery sysfs open failed", e)
        CashDrawerResult.Failure(e.message ?: "battery sysfs open failed", e)
    }

    /**
     * Single [FileWriter] write of [value] to [path]; blocks the calling thread.
     */
    private fun writeValue(value: Int) {
        logger.debug(TAG, "writeCashState value = $value path=$path")
        try {
            // FileWriter opens without append, so each call replaces the node content with just
            // the single digit.
            BufferedWriter(FileWriter(path)).use { it.write(value.toString()) }
        } catch (e: IOException) {
            logger.error(TAG, "can't write $e", e)
            // Rethrowing lets open() turn the error into a Failure, so it is logged twice.
            throw e
        }
    }

    companion object {
        private const val TAG = "KozenBatterySysfs"

        /** Default battery sysfs drawer node. */
        const val PATH = "/sys/devices/platform/battery/cash_box_open"

        /** ms between "open" and "close" edges for the battery path. */
        private const val PULSE_DELAY_MS = 100L
    }
}
