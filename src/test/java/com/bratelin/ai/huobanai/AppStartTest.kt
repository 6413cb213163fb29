package com.bratelin.ai.huobanai

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After fun tearDown() { stopKoin() }

    @Test fun launches() {
        val app = launchApp()
        assertTrue(GlobalContext.getOrNull() != null)
        assertEquals(100, app.dart.callFromDart(CHANNEL, "getRtcVolume", null).value)
        assertTrue(app.dart.callFromDart(CHANNEL, "nope", null).notImplemented)
        idle()
    }
}
