package com.zenlelio.register.cashdrawer

/**
 * Sends the physical open command to one concrete drawer wiring.
 */
interface CashDrawerOpener {

    /**
     * Identifies which drawer wiring this opener implements, for logging and UI display.
     */
    val type: CashDrawerType

    /**
     * Executes the open sequence for the configured drawer type.
     *
     * @return [CashDrawerResult.Success] if the SDK reported successful completion, otherwise
     *   [CashDrawerResult.Failure] with a plain-language `message`, optional `cause`, and optional
     *   SDK `code` when available.
     */
    suspend fun open(): CashDrawerResult
}
