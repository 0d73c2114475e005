package com.ly.camera.cuterabbit

import android.os.Looper
import com.ly.camera.cuterabbit.dao.AppDatabase
import com.ly.camera.cuterabbit.util.AuthService
import com.ly.camera.cuterabbit.util.MmkvUtil
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Per test: a fresh Koin, database and token; the stand-in server when a test asks for it. */
abstract class TestSupport {
    var server: StandInServer? = null

    fun startServer(): StandInServer {
        val started = StandInServer.start(0)
        server = started
        MmkvUtil.set("api_base_url", started.baseUrl())
        return started
    }

    /** Runs the main looper until the condition holds (other threads get time to answer). */
    fun idleUntil(seconds: Int = 20, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun tearDownApp() {
        server?.stop()
        AuthService.token = null
        AppDatabase.instance?.close()
        AppDatabase.instance = null
        stopKoin()
    }
}
