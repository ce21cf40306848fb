package com.drabevia.sdk.mduisdk.download

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {

    @Test
    fun statesFallIntoTheirGroups() {
        assertTrue(DownloadStates.isActive(DownloadState.FAILED) && DownloadStates.isRestartable(DownloadState.FAILED))
        assertFalse(DownloadStates.isActive(DownloadState.DOWNLOADED))
        assertTrue(DownloadStates.isDone(DownloadState.INSTALL_FAILED))
        assertFalse(DownloadStates.isDone(DownloadState.INSTALLED) || DownloadStates.isRestartable(DownloadState.INSTALLED))
        assertTrue(DownloadStates.isRestartable(DownloadState.IDLE) && !DownloadStates.isActive(DownloadState.IDLE))
    }

    @Test
    fun theFirstFailingCheckNamesTheError() {
        assertEquals(DownloadError.NETWORK, DownloadError.fromResponse(false, 500, false))
        assertEquals(DownloadError.STORAGE, DownloadError.fromResponse(true, 500, false))
        assertEquals(DownloadError.NETWORK, DownloadError.fromResponse(true, 0, true))
        assertEquals(DownloadError.INVALID_URL, DownloadError.fromResponse(true, 404, true))
        assertEquals(DownloadError.NONE, DownloadError.fromResponse(true, 206, true))
        assertEquals(DownloadError.CORRUPT, DownloadError.fromVerify(false, false, false))
        assertEquals(DownloadError.SIGNATURE, DownloadError.fromVerify(true, false, false))
    }

    @Test
    fun aChangeNeedsANewValue() {
        assertTrue(ChangeDetector.isChanged(null, "a") && ChangeDetector.isChanged("a", "b"))
        assertFalse(ChangeDetector.isChanged("a", "a") || ChangeDetector.isChanged("a", null))
    }

    @Test
    fun theTrackerReportsOneSuccessAndCancelsOnlyTheTrackedPackage() {
        val events = mutableListOf<String>()
        InstallTracker.setListener(object : InstallTracker.InstallListener {
            override fun onInstallStart(packageName: String) { events += "start $packageName" }
            override fun onInstallSuc(packageName: String) { events += "ok $packageName" }
            override fun onInstallError(packageName: String, message: String) { events += "error $packageName" }
            override fun onInstallCancel(packageName: String) { events += "cancel $packageName" }
        })
        InstallTracker.begin("a.b")
        InstallTracker.cancel("other")
        assertTrue(InstallTracker.isCurrent("a.b"))
        InstallTracker.reportSuccess("a.b")
        InstallTracker.reportSuccess("a.b")
        InstallTracker.cancel("a.b")
        InstallTracker.begin("c.d")
        InstallTracker.cancel("c.d")
        assertEquals(listOf("ok a.b", "cancel c.d"), events)
    }
}
