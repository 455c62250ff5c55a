/*
 * Opens a cash drawer with one write of the character 1 to a sysfs file, with no delay and no
 * reset write afterwards. Any exception from opening, writing or flushing the file is logged and
 * returned as a Failure result instead of being thrown.
 */
package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import java.io.File
import java.io.FileWriter

/**
 * D1 sysfs path — single-write pulse on
 * `/sys/class/cashbox_class/xc_cashbox_open`. Returns [CashDrawerResult.Failure] when the
 * sysfs write throws.
 */
class KozenD1SysfsCashDrawerOpener(
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    private val path: String = PATH,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_D1_SYSFS

    override suspend fun open(): CashDrawerResult {
        return try {
            FileWriter(File(path)).use { fw ->
                fw.write("1")
                fw.flush()
            }
            CashDrawerResult.Success
        } catch (e: Exception) {
            // A null exception message still yields non-empty text here, because this same msg is
            // logged and stored in the Failure.
            val msg = e.message ?: "D1 sysfs open failed"
            logger.error(TAG, msg, e)
            CashDrawerResult.Failure(msg, e)
        }
    }

    companion object {
        private const val TAG = "KozenD1Sysfs"
        /**
         * Default for the path argument, which can be replaced with another file.
         */
        const val PATH = "/sys/class/cashbox_class/xc_cashbox_open"
    }
}
