package com.kwad.sdk.dexapi.kssupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SupportLoggerTest {
    @Test
    fun logsWithTheCallersPlaceAndReportsExceptions() {
        SupportLogger.w("ks", "slow")
        val line = Throwable().stackTrace[0].lineNumber - 1
        assertEquals("slow (SupportLoggerTest.kt:$line)", ShadowLog.getLogsForTag("ks").single().msg)
        SupportLogger.handleException(IllegalStateException("broken"))
        assertTrue(ShadowLog.getLogsForTag("ExceptionReporter").single().throwable is IllegalStateException)
    }
}
