package com.drabevia.sdk.mduisdk.web

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskCacheTest {

    @Test
    fun aTaskSurvivesItsJsonForm() {
        val task = TaskCache().apply {
            taskId = "t7"; duration = 30_000; activities = arrayListOf("a.Main", "a.Detail"); setCuid("u1")
        }
        val back = TaskCache.fromJson(task.toJson())
        assertEquals("t7", back.taskId)
        assertEquals(30_000L, back.duration)
        assertEquals(listOf("a.Main", "a.Detail"), back.activities)
        assertEquals("", TaskCache.fromJson("{}").taskId)
    }
}
