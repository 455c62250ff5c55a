/*
 * Opens a dock cash drawer by writing 1 to a sysfs-style file, waiting PULSE_DELAY_MS, then
 * writing 0. open drives this sequence through writeValue, which opens a new writer for each
 * value, so each digit is written and closed separately. Any exception from either write is logged
 * and returned as a Failure. If the first write throws, the delay and the 0 write are skipped.
 */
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
 * Docking-station sysfs opener. Strobes the dock cash drawer through
 * `sys/devices/platform/device_info/DOCK_CASHBOX` with a 100 ms `1 → 0` pulse.
 * Failures are returned as a [CashDrawerResult.Failure].
 */
class KozenDockSysfsCashDrawerOpener(
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    private val path: String = PATH,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_DOCK_SYSFS

    override suspend fun open(): CashDrawerResult {
        return try {
            writeValue(1)
            delay(PULSE_DELAY_MS)
            writeValue(0)
            CashDrawerResult.Success
        } catch (e: Exception) {
            val msg = e.message ?: "dock sysfs open failed"
            logger.error(TAG, msg, e)
            CashDrawerResult.Failure(msg, e)
        }
    }

    @Throws(IOException::class)
    private fun writeValue(value: Int) {
        logger.debug(TAG, "writeCashState value = $value path=$path")
        // FileWriter opens without append, so each call truncates the file and leaves only the
        // single digit written.
        val bufWriter = BufferedWriter(FileWriter(path))
        try {
            bufWriter.write(value.toString())
        } catch (e: IOException) {
            logger.error(TAG, "can't write $e", e)
            // Rethrowing lets open log the error a second time and return a Failure.
            throw e
        } finally {
            // Closing flushes the buffered digit, so an error on close also propagates to open.
            bufWriter.close()
        }
    }

    companion object {
        private const val TAG = "KozenDockSysfs"
        // No leading slash, so the path resolves relative to the working directory.
        const val PATH = "sys/devices/platform/device_info/DOCK_CASHBOX"
        private const val PULSE_DELAY_MS = 100L
    }
}
