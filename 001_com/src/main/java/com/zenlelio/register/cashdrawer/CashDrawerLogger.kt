package com.zenlelio.register.cashdrawer

/**
 * Log sink that the openers write to; the library's caller hands one in (for example one that
 * forwards to logcat).
 */
interface CashDrawerLogger {

    fun debug(tag: String, msg: String)

    fun info(tag: String, msg: String)

    fun warn(tag: String, msg: String)

    /**
     * An override cannot restate the null default, but callers may still leave throwable out.
     */
    fun error(tag: String, msg: String, throwable: Throwable? = null)

    companion object {
        /**
         * Discards every line; the openers' default when no logger is handed in.
         */
        val NO_OP: CashDrawerLogger = object : CashDrawerLogger {
            override fun debug(tag: String, msg: String) = Unit
            override fun info(tag: String, msg: String) = Unit
            override fun warn(tag: String, msg: String) = Unit
            override fun error(tag: String, msg: String, throwable: Throwable?) = Unit
        }
    }
}
