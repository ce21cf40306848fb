package com.adgain.sdk.base.models

/** Test data: an ad unit shaped the way GainAdDataHookUtils reads it, under the class name it looks for. */
class AdgainAdUnit(val title: String, val desc: String, val price: Int, val imageUrlList: List<Image>, val landing_page: String, val deeplinkUrl: String) {
    class Image(val url: String)

    /** The ad object that holds the unit in its field b (through a bean in field f). */
    class Ad(unit: AdgainAdUnit) {
        @JvmField val f = Bean(unit)
    }

    class Bean(@JvmField val b: AdgainAdUnit)
}
