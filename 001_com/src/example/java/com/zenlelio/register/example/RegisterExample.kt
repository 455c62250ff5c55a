package com.zenlelio.register.example

import android.content.Context
import com.custom.mdm.CustomAPI
import com.custom.mdm.EsimAPI
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.EscPosByteWriter
import com.zenlelio.register.cashdrawer.openers.CashDrawerOpenerFactory
import com.zenlelio.register.cashdrawer.openers.KozenP18CashDrawerOpener
import com.zenlelio.register.cashdrawer.openers.PrintServerCashDrawerOpener
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.mdm.MdmServiceHost
import stubs.printserver.PrintServerStandIn
import stubs.robolectric.ShadowBaseDexClassLoader

/**
 * What an app does with the two parts, given its [context]: opens a drawer three ways and lists
 * the eSIM profiles.
 */
suspend fun openDrawersAndListProfiles(context: Context, printServerHost: String, printServerPort: Int) {
    // Binds the app's own CustomAPI before any opener runs. Without it, the 2.2.8 path of the P18
    // opener fails with IllegalStateException.
    CustomAPI.init(context)

    val hexWriter = EscPosByteWriter { bytes ->
        println("ESC/POS bytes: " + bytes.joinToString(" ") { "%02x".format(it) })
    }
    val openers = listOf(
        KozenP18CashDrawerOpener(context),
        PrintServerCashDrawerOpener(printServerHost, printServerPort, "drawer-1", "till-1"),
        CashDrawerOpenerFactory.escPosKick(hexWriter),
    )
    // Each opener reports a failure as its result rather than throwing, so one failing opener does
    // not stop the others.
    for (opener in openers) {
        val result = opener.open()
        println("${opener.type}: " + if (result is CashDrawerResult.Success) "Success" else result)
    }

    val esimApi = EsimAPI.getInstance()
    esimApi.bindEsimService(context)
    println("eSIM profiles: ${esimApi.profiles}")
    esimApi.unbindEsimService(context)
}

/**
 * The Android host here: Robolectric, with the MDM service and print server stand-ins, the
 * dex-loading shadow and the asset apk. Run with `mvn -B -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBaseDexClassLoader::class])
class RegisterExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        MdmServiceHost.install(app)
        // An enabled profile, so the listing below is not empty.
        MdmServiceHost.ESIM.profiles["89860012345678901234"] = true
        PrintServerStandIn(0, "drawer-1").use { printServer ->
            runBlocking { openDrawersAndListProfiles(app, "127.0.0.1", printServer.port) }
        }
    }
}
