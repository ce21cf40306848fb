package com.lorradex.weights

import org.junit.Assert.assertEquals
import org.junit.Test

class WeightDistributorTest {
    private fun weights(items: List<WeightLayout.WeightItem>) = items.map { it.weight }

    @Test
    fun fixedPartsShrinkToASmallerTotal() {
        val items = listOf(WeightLayout.WeightItem(true, 4f, 0f), WeightLayout.WeightItem(true, 12f, 0f))
        assertEquals(listOf(2f, 6f), weights(WeightDistributor.distribute(8f, items)))
        assertEquals(listOf(4f, 12f), weights(items)) // the caller's items are left as they were
    }

    @Test
    fun anUnfixedPartStopsAtItsMaximumAndTheOthersTakeTheRest() {
        val items = listOf(WeightLayout.WeightItem(false, 1f, 10f), WeightLayout.WeightItem(false, 1f, 0f))
        assertEquals(listOf(10f, 90f), weights(WeightDistributor.distribute(100f, items)))
    }

    @Test
    fun partsRoundUpToSixteenthsOfTheirExactShare() {
        val fixed = listOf(WeightLayout.WeightItem(true, 2.5f, 0f), WeightLayout.WeightItem(true, 2.5f, 0f))
        assertEquals(listOf(1.5f, 1.5f), weights(WeightDistributor.distribute(3f, fixed)))
        val unfixed = listOf(WeightLayout.WeightItem(false, 1f, 0f), WeightLayout.WeightItem(false, 2f, 0f))
        assertEquals(listOf(3.375f, 6.6875f), weights(WeightDistributor.distribute(10f, unfixed))) // 10/3 and 20/3 rounded up
    }
}
