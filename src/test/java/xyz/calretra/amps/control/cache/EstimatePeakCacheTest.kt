package xyz.calretra.amps.control.cache

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.adapter.ks.KSNativeAdapter

@RunWith(RobolectricTestRunner::class)
class EstimatePeakCacheTest {
    @Test
    fun initKeepsTheAdsThePeakServerAsksForAndALookupTakesTheBest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cache = AMPSCacheController.getInstance().estimatePeakCache
        cache.destroy() // a fresh start: an earlier test's looper, and with it the cache's schedule, is gone
        MediationStandIn.initSdk(activity)
        waitFor { cache.getCacheCount("7", "native_space", "1005") == 2 }
        val info = cache.getAdSourceCacheInfo("7", 0, "native_space", "1")!!
        assertTrue(info.baseAdapter is KSNativeAdapter && info.baseAdapter.isValid)
        assertEquals(100, info.ecpm)
        assertEquals(1, cache.getCacheCount("7", "native_space", "1005"))
        assertNull(cache.getAdSourceCacheInfo("7", 500, "native_space", "1")) // none above a floor of 500
    }
}
