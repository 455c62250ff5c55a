package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import com.sdkmanager.service.SDKHelper

/**
 * SDK-based cash drawer opener. Calls `SDKHelper.getInstance().openCashBox()` directly.
 * Catches `NoSuchMethodError` (method missing in the runtime SDK) and any other [Exception],
 * and returns a [CashDrawerResult] instead of throwing.
 */
class KozenD5SdkCashDrawerOpener(
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_D5_SDK

    override suspend fun open(): CashDrawerResult = try {
        // Success means only that the call returned without throwing; the drawer state is not
        // checked.
        SDKHelper.getInstance().openCashBox()
        CashDrawerResult.Success
    } catch (e: NoSuchMethodError) {
        val msg = "openCashBox missing in runtime SDK (${e.message})"
        logger.error(TAG, msg, e)
        CashDrawerResult.Failure(msg, e)
    } catch (e: Exception) {
        val msg = e.message ?: "D5 SDK openCashBox failed"
        logger.error(TAG, msg, e)
        CashDrawerResult.Failure(msg, e)
    }

    companion object {
        private const val TAG = "KozenD5SdkCashDrawer"
    }
}
