package com.zenlelio.register.cashdrawer

/**
 * Abstraction for writing raw command bytes to a printer connection.
 *
 * Used by [com.zenlelio.register.cashdrawer.openers.EscPosKickCashDrawerOpener].
 *
 * [write] may throw synchronous I/O errors.
 */
fun interface EscPosByteWriter {

    /**
     * Transmits [bytes] to the printer.
     *
     * The thrown exception propagates to [com.zenlelio.register.cashdrawer.openers.EscPosKickCashDrawerOpener.open].
     */
    fun write(bytes: ByteArray)
}
