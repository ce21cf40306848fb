/*
 * CpsApi wraps the /v1/cps endpoints and turns their JSON into the data classes declared at the
 * end of the object. Each suspend call builds a path, usually with cpsUrl, and sends it through
 * AuthRepository.request. It then maps the returned JSONObject with the JSONObject extension
 * parsers below. Calls passing cache = true can later be read without the network by
 * loadCachedStore and getPendingOrderCount, which look up the same path strings in ApiCache, so
 * those paths must stay identical. Parsers use getX for required fields, which throw JSONException
 * when absent, and optX for fields that fall back to empty or zero.
 */
package unnamed

import android.net.Uri
import org.json.JSONObject

object CpsApi {
    /**
     * Reads the "items" array through the default key of getArray. The response is cached.
     */
    suspend fun fetchCategories(): List<LocalCategory> =
        AuthRepository.request("GET", "/v1/cps/local", cache = true)
            .categories()

    suspend fun fetchCities(): List<CityEntry> =
        AuthRepository.request("GET", "/v1/cps/meituan/cities")
            .getArray { it.toCity() }

    /**
     * A null before becomes an empty string, which cpsUrl drops. For example, status "paid" with
     * before null yields /v1/cps/orders?status=paid.
     */
    suspend fun fetchOrders(status: String, before: Long?): List<ListItem> =
        AuthRepository.request(
            "GET",
            cpsUrl("orders", "status" to status, "before" to before?.toString().orEmpty()),
        ).getArray { it.toOrder() }

    /**
     * Cached so that getPendingOrderCount can read the last count synchronously from ApiCache.
     */
    suspend fun fetchPendingOrderCount(): Int =
        AuthRepository.request("GET", "/v1/cps/orders/pending-count", cache = true)
            .getInt("count")

    /**
     * Uri.encode keeps an id containing slashes or spaces inside a single path segment.
     */
    suspend fun fetchProduct(id: String): ProductItem =
        AuthRepository.request("GET", "/v1/cps/products/${Uri.encode(id)}")
            .toProduct()

    /**
     * Every empty default is omitted from the query, and fetchPool is sent as "pool". The page is
     * sent only above 1: page 1 adds nothing, while page 3 adds page=3.
     */
    suspend fun searchProducts(
        query: String = "",
        platform: String = "",
        category: String = "",
        sort: String = "",
        cityId: String = "",
        fetchPool: String = "",
        page: Int = 1,
    ): List<ProductItem> = AuthRepository.request(
        "GET",
        cpsUrl(
            "products",
            "q" to query,
            "platform" to platform,
            "category" to category,
            "sort" to sort,
            "cityId" to cityId,
            "pool" to fetchPool,
            "page" to page.takeIf { it > 1 }?.toString().orEmpty(),
        ),
    ).getArray { it.toProduct() }

    // POSTs a single key/value pair as JSON body to a /v1/cps endpoint.
    suspend fun postCps(path: String, key: String, value: String): JSONObject =
        AuthRepository.request("POST", "/v1/cps/$path", JSONObject().put(key, value))

    /**
     * Sends free text under the "text" key and parses the reply as a single product.
     */
    suspend fun resolveProduct(text: String): ProductItem =
        postCps("resolve", "text", text).toProduct()

    /**
     * The path comes from storefrontUrl so that it equals the cache key used by loadCachedStore.
     */
    suspend fun fetchStore(platform: String, cityId: String): Store =
        AuthRepository.request(
            "GET",
            storefrontUrl(platform, cityId),
            cache = true,
        ).toStore()

    /**
     * Latitude and longitude always come from Double.toString, so they are never dropped. An empty
     * cursor on the first request is omitted. A missing "cursor" in the reply becomes an empty
     * string.
     */
    suspend fun fetchFlashStores(
        latitude: Double,
        longitude: Double,
        query: String,
        sort: String,
        cursor: String,
    ): FlashPage = AuthRepository.request(
        "GET",
        cpsUrl(
            "flash/stores",
            "latitude" to latitude.toString(),
            "longitude" to longitude.toString(),
            "q" to query,
            "sort" to sort,
            "cursor" to cursor,
        ),
    ).let { json ->
        FlashPage(
            items = json.getArray { it.toFlashStore() },
            cursor = json.optString("cursor"),
        )
    }

    suspend fun fetchFlashActivities(): List<FlashActivity> =
        AuthRepository.request("GET", "/v1/cps/flash/activities")
            .getArray { it.toFlashActivity() }

    suspend fun fetchFlashActivity(id: String): AppLink =
        postCps("flash/activity", "id", id).toAppLink()

    suspend fun fetchLocalLink(id: String): AppLink =
        postCps("local/link", "id", id).toAppLink()

    /**
     * Only douyin and vip products also send their current priceCents as expectedPrice. Other
     * platforms send only the id.
     */
    suspend fun createCoupon(product: ProductItem): AppLink {
        val body = JSONObject().put("id", product.id)
        if (product.platform in listOf("douyin", "vip")) body.put("expectedPrice", product.priceCents)
        return AuthRepository.request("POST", "/v1/cps/coupon", body).toAppLink()
    }

    suspend fun fetchDeliveryLink(platform: String): AppLink =
        postCps("delivery", "platform", platform).toAppLink()

    /**
     * Unlike FlashPage, nextCursor and hasMore are read with getString and getBoolean, so a reply
     * lacking either throws.
     */
    suspend fun searchMeituanProducts(query: String, cityId: String, cursor: String = ""): CitySearchPage =
        AuthRepository.request(
            "GET",
            cpsUrl("products", "platform" to "meituan", "q" to query, "cityId" to cityId, "cursor" to cursor),
        ).let { json ->
            CitySearchPage(
                items = json.getArray { it.toProduct() },
                nextCursor = json.getString("nextCursor"),
                hasMore = json.getBoolean("hasMore")
            )
        }

    /**
     * The page is always sent, even when it is 1, unlike in searchProducts. The reply must contain
     * hasMore.
     */
    suspend fun searchDouyinProducts(query: String, sort: String, page: Int): DouyinPage =
        AuthRepository.request(
            "GET",
            cpsUrl("products", "platform" to "douyin", "q" to query, "sort" to sort, "page" to page.toString()),
        ).let {
            DouyinPage(it.getArray { row -> row.toProduct() }, it.getBoolean("hasMore"))
        }

    /**
     * Returns null when nothing is cached. runCatching also turns a cached entry that fails
     * toStore into null instead of an exception.
     */
    fun loadCachedStore(platform: String, cityId: String): Store? =
        ApiCache.get(storefrontUrl(platform, cityId))?.runCatching { toStore() }?.getOrNull()

    /**
     * Returns null only when there is no cache entry. A cached reply without "count" yields 0.
     */
    fun getPendingOrderCount(): Int? = ApiCache.get("/v1/cps/orders/pending-count")?.optInt("count")

    /**
     * Shared by fetchStore and loadCachedStore as both request path and cache key.
     */
    fun storefrontUrl(platform: String, cityId: String): String =
        cpsUrl("storefront", "platform" to platform, "cityId" to cityId)

    // Builds a /v1/cps path, leaving out query parameters whose value is empty.
    fun cpsUrl(path: String, vararg query: Pair<String, String>): String =
        Uri.Builder().encodedPath("/v1/cps/$path")
            .apply { query.filter { it.second.isNotEmpty() }.forEach { appendQueryParameter(it.first, it.second) } }
            .build()
            .toString()

    /**
     * Defaults to the "items" key. getJSONArray throws when the key is missing, and each element
     * must be an object. An empty array gives an empty list.
     */
    fun <T> JSONObject.getArray(key: String = "items", transform: (JSONObject) -> T): List<T> {
        val array = getJSONArray(key)
        return List(array.length()) { transform(array.getJSONObject(it)) }
    }

    /**
     * Unlike getArray, a missing or non-array key yields an empty list rather than throwing.
     */
    fun JSONObject.getStringList(key: String): List<String> =
        optJSONArray(key)?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList()

    /**
     * The JSON names differ from the fields: "preview" fills isFallback and "authorization" fills
     * isAppOnly. Absent flags read as false and absent strings as empty.
     */
    fun JSONObject.toAppLink() = AppLink(
        url = optString("url"),
        isFallback = optBoolean("preview"),
        isAppOnly = optBoolean("authorization"),
        appURL = optString("appURL"),
        inAppWeb = optBoolean("inAppWeb")
    )

    /**
     * id, title, platform, image, price, original, coupon and points are required. The other
     * fields default to empty or 0. vipDetail is null unless a "vip" object is present.
     */
    fun JSONObject.toProduct() = ProductItem(
        id = getString("id"),
        title = getString("title"),
        platform = getString("platform"),
        imageUrl = getString("image"),
        priceCents = getInt("price"),
        original = getInt("original"),
        couponAmount = getInt("coupon"),
        points = getInt("points"),
        shareURL = optString("shareURL"),
        category = optString("category"),
        shopName = optString("shop"),
        tag = optString("tag"),
        sales = optString("sales"),
        couponThreshold = optInt("threshold"),
        cityId = optString("cityId"),
        vipDetail = optJSONObject("vip")?.let {
            // The nested names differ from the fields: "low", "photos", "conditions", "estimate",
            // "quickEnd", "reviews" and "score". Missing photo or category lists become empty.
            ProductDetail(
                brand = it.optString("brand"),
                recentLowPrice = it.optString("low"),
                images = it.getStringList("photos"),
                categories = it.getStringList("categories"),
                promotionText = it.optString("conditions"),
                finalPrice = it.optInt("estimate"),
                flashSaleEndTime = it.optLong("quickEnd"),
                reviewSummary = it.optString("reviews"),
                shopScore = it.optString("score")
            )
        }
    )

    /**
     * Title "Tea" with price "12" gives "Tea ¥12". A blank or missing price gives just "Tea".
     */
    fun JSONObject.toProductSummary(): String {
        val title = getString("title")
        val price = optString("price").takeIf(String::isNotBlank)
        return listOf(title, price?.let { "¥$it" }).filterNotNull().joinToString(" ")
    }

    private fun JSONObject.toCategory() = LocalCategory(getString("id"), getString("title"), getString("group"))

    /**
     * Fields are positional, in ListItem's constructor order. All five are required.
     */
    private fun JSONObject.toOrder() = ListItem(
        getLong("id"),
        getString("title"),
        getString("platform"),
        getInt("points"),
        getString("time")
    )

    /**
     * Missing coordinates become 0.0, while id, name and province are required.
     */
    private fun JSONObject.toCity() = CityEntry(
        getString("id"),
        getString("name"),
        getString("province"),
        optDouble("latitude", 0.0),
        optDouble("longitude", 0.0)
    )

    /**
     * When "id" is absent, the coupon id falls back to its url, or to an empty string if that is
     * absent too.
     */
    private fun JSONObject.toCoupon() = Coupon(
        id = optString("id", optString("url")),
        kind = getString("kind"),
        name = getString("name"),
        image = getString("image"),
        url = optString("url"),
        discount = getInt("discount"),
        threshold = getInt("threshold"),
        end = getLong("end")
    )

    /**
     * Builds one display line from category, sales, distance, deliveryTime and minimum, appending
     * a suffix to the last three only when they are non-blank. For example, category "Food", blank
     * sales, distance "500", deliveryTime "30" and blank minimum give "Food · 500米 · 30分钟".
     */
    private fun JSONObject.toFlashStore(): FlashStore {
        val category = optString("category")
        val sales = optString("sales")
        val distance = optString("distance").takeIf(String::isNotBlank)?.let { "${it}米" }
        val deliveryTime = optString("deliveryTime").takeIf(String::isNotBlank)?.let { "${it}分钟" }
        val minimumPrice = optString("minimum").takeIf(String::isNotBlank)?.let { "¥${it}起送" }
        val info = listOf(category, sales, distance, deliveryTime, minimumPrice)
            .filter { !it.isNullOrBlank() }
            .joinToString(" · ")
        // Checked with has because getArray throws on a missing key. Product summaries are joined
        // with "、".
        val products = if (has("products")) {
            getArray("products") { it.toProductSummary() }.joinToString("、")
        } else ""
        // Joins the info line and the product line with a newline, skipping whichever is empty.
        val details = listOf(info, products).filter(String::isNotEmpty).joinToString("\n")
        return FlashStore(
            id = getString("id"),
            title = getString("title"),
            image = optString("image"),
            details = details,
            points = optInt("points"),
            url = optString("url"),
            hasWebLink = optBoolean("hasWebLink"),
            sales = optString("sales").trim()
        )
    }

    /**
     * The "app" flag fills appOnly. A missing end reads as 0.
     */
    private fun JSONObject.toFlashActivity() = FlashActivity(
        id = getString("id"),
        title = getString("title"),
        description = optString("description"),
        picture = optString("picture"),
        end = optLong("end"),
        appOnly = optBoolean("app")
    )

    /**
     * Section products come from the section's own "items" array.
     */
    private fun JSONObject.toSection() = Section(
        id = getString("id"),
        title = getString("title"),
        items = getArray { it.toProduct() }
    )

    /**
     * Both "sections" and "coupons" must be present arrays. incomplete defaults to false.
     */
    fun JSONObject.toStore() = Store(
        sections = getArray("sections") { it.toSection() },
        coupons = getArray("coupons") { it.toCoupon() },
        incomplete = optBoolean("incomplete")
    )

    /**
     * Used by fetchCategories to turn the "items" array into categories.
     */
    fun JSONObject.categories() = getArray { it.toCategory() }

    /**
     * Filled only by toCoupon. discount, threshold and end are copied from the JSON unchanged.
     */
    data class Coupon(
        val id: String,
        val kind: String,
        val name: String,
        val image: String,
        val url: String,
        val discount: Int,
        val threshold: Int,
        val end: Long
    )

    /** A local-life category of /v1/cps/local; link is the id that /v1/cps/local/link opens. */
    data class LocalCategory(val link: String, val name: String, val group: String)

    data class Section(val id: String, val title: String, val items: List<ProductItem>)

    data class Store(
        val sections: List<Section>,
        val coupons: List<Coupon>,
        val incomplete: Boolean
    )

    /**
     * details is the two-line text assembled in toFlashStore. sales is the trimmed raw value.
     */
    data class FlashStore(
        val id: String,
        val title: String,
        val image: String,
        val details: String,
        val points: Int,
        val url: String,
        val hasWebLink: Boolean,
        val sales: String
    )

    data class FlashActivity(
        val id: String,
        val title: String,
        val description: String,
        val picture: String,
        val end: Long,
        val appOnly: Boolean
    )

    /**
     * cursor is empty when the server returned none.
     */
    data class FlashPage(val items: List<FlashStore>, val cursor: String)

    data class CitySearchPage(
        val items: List<ProductItem>,
        val nextCursor: String,
        val hasMore: Boolean
    )

    /**
     * Carries no cursor, so the caller advances the page number passed to searchDouyinProducts.
     */
    data class DouyinPage(val items: List<ProductItem>, val hasMore: Boolean)
}
