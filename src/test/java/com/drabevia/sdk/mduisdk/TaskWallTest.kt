package com.drabevia.sdk.mduisdk

import android.app.Activity
import android.content.Intent
import com.drabevia.sdk.mduisdk.TaskWallTesting.app
import com.drabevia.sdk.mduisdk.TaskWallTesting.await
import com.drabevia.sdk.mduisdk.TaskWallTesting.pumpUntil
import com.drabevia.sdk.mduisdk.ad.AdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import unnamed.AdSdkHelper

/** The ad-wall tasks as the app runs them through AdSdkHelper, against the task-wall stand-in. */
@RunWith(RobolectricTestRunner::class)
class TaskWallTest {
    @Before
    fun startStandIns() = Stubs.start()

    @Test
    fun theTaskListArrives() {
        val ads = await { AdSdkHelper.fetchAdList(app, "user-list") }
        assertEquals(listOf("每日好物", "轻听小说", "萌宠消消乐"), ads.map { it.name })
        assertEquals(listOf(5, 60, 120), ads.map { it.duration })
        assertTrue(ads.all { it.ifFinish == 0 && it.logo!!.endsWith(".png") && it.taskTab != null })
    }

    @Test
    fun aFailedInitGivesAnEmptyList() {
        AdManager.useTestKey = true // signed with the test secret, which the servers refuse
        try {
            assertEquals(emptyList<AdData>(), await { AdSdkHelper.fetchAdList(app, "user-refused") })
        } finally {
            AdManager.useTestKey = false
        }
    }

    @Test
    fun startingATaskOpensItsDeepLink() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = await { AdSdkHelper.fetchAdList(app, "user-start") }.first { it.taskId == "1002" }
        AdSdkHelper.startTask(activity, ad)
        val opened = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("lightread://book/shelf?from=taskwall", opened.dataString)
    }

    @Test
    fun claimingFailsBeforeTheDurationAndSucceedsAfterIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = await { AdSdkHelper.fetchAdList(app, "user-claim") }.first { it.taskId == "1001" }
        AdSdkHelper.startTask(activity, ad)
        nextStarted(activity)
        val early = await { AdSdkHelper.claimPendingAd(app) }
        assertTrue(early, early!!.startsWith("请继续体验，还需"))

        AdSdkHelper.startTask(activity, ad)
        nextStarted(activity)
        Thread.sleep(ad.duration * 1000L + 300)
        assertEquals("", await { AdSdkHelper.claimPendingAd(app) })
        val after = await { AdSdkHelper.fetchAdList(app, "user-claim") }
        assertEquals(1, after.first { it.taskId == "1001" }.ifFinish)
    }

    private fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        pumpUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }
}
