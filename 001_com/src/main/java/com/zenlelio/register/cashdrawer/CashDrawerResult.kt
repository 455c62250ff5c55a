package com.zenlelio.register.cashdrawer

/**
 * Outcome of a cash drawer open attempt.
 *
 * SDK-throw cases are mapped to [Failure] so callers don't need to catch raw exceptions; the
 * original cause is preserved for logging.
 */
sealed class CashDrawerResult {

    /**
     * Open command completed without an error signal from the underlying SDK/API.
     */
    object Success : CashDrawerResult()

    /**
     * Open command failed or could not be executed.
     *
     * @param message Plain-language explanation suitable for UI display and logcat.
     * @param cause Throwable from the SDK when the failure was exceptional rather than status-based.
     * @param code Numeric SDK status (e.g. Epson [com.epson.epos2.Epos2Exception.getErrorStatus],
     *   Citizen `openDrawer` return value) when available.
     */
    data class Failure(
        val message: String,
        val cause: Throwable? = null,
        val code: Int? = null,
    ) : CashDrawerResult()
}
