/*
 * Loads the redemption catalog, sends redemptions and lists past ones, all through
 * AuthRepository.request. The private JSONObject extensions parse the catalog, which is published
 * through productsFlow. loadProducts fetches it over the network, refreshProducts republishes a
 * copy cached in ApiCache under the same path, and clearProducts resets it to null. redeem and
 * fetchRedemptions leave that state alone.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

object RedeemRepository {
    // Last loaded catalog; null until one is loaded and again after clearProducts().
    private val productsState = MutableStateFlow<Catalog?>(null)
    val productsFlow: StateFlow<Catalog?> = productsState

    /**
     * Required fields use get* and throw if they are absent. Optional ones use opt*, which gives
     * an empty string or 0 when the key is missing, and delivery falls back to "phone".
     */
    private fun JSONObject.parseItem() = RedeemItem(
        getLong("id"),
        getString("kind"),
        getString("title"),
        getInt("base"),
        getInt("now"),
        getInt("next"),
        optString("blocked"),
        optString("brand"),
        optString("variant"),
        optString("spec"),
        optInt("faceCents"),
        optString("badge"),
        optInt("origin"),
        optInt("limit"),
        optString("period"),
        optString("delivery", "phone")
    )

    private fun JSONObject.parseCategory() = Category(getString("code"), getString("name"))
    private fun JSONObject.parseBrand() = Brand(
        getString("code"), getString("name"), getString("category"), optString("icon")
    )

    // A missing array parses as an empty list.
    private fun <T> JSONObject.parseList(key: String, map: (JSONObject) -> T): List<T> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { map(array.getJSONObject(it)) } }
            ?: emptyList()

    /**
     * pointsPerYuan becomes 100 when the key is absent.
     */
    private fun JSONObject.parseCatalog() = Catalog(
        parseList("items") { it.parseItem() },
        parseList("categories") { it.parseCategory() },
        parseList("brands") { it.parseBrand() },
        optInt("pointsPerYuan", 100)
    )

    // Fetches the catalog from the server and publishes it to productsFlow.
    suspend fun loadProducts(): Catalog {
        val raw = AuthRepository.request("GET", "/v1/products", cache = true)
        val c = raw.parseCatalog()
        // The state is set before the method returns, so collectors of productsFlow see the new
        // catalog by the time the caller gets it.
        productsState.value = c
        return c
    }

    fun clearProducts() {
        productsState.value = null
    }

    suspend fun redeem(op: RedeemItem, phone: String) {
        val payload = JSONObject().put("productId", op.id).put("points", op.now)
        // The phone number is sent only for items whose kind is not "clone". The points sent are
        // the item's now value.
        if (op.kind != "clone") payload.put("phone", phone)
        AuthRepository.request("POST", "/v1/redeem", payload)
    }

    suspend fun fetchRedemptions(): List<Redemption> {
        // Unlike the catalog lists, a missing items array here throws instead of giving an empty
        // list.
        val arr = AuthRepository
            .request("GET", "/v1/redemptions").getJSONArray("items")
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            Redemption(
                o.getLong("id"),
                o.getString("title"),
                o.getInt("points"),
                o.getString("status"),
                o.optString("code"),
                o.getString("time"),
                o.optString("phone"),
                o.optString("icon"),
                o.optString("brand")
            )
        }
    }

    // Cached catalog → state; a catalog that fails to parse leaves the state unchanged.
    fun refreshProducts() {
        ApiCache.get("/v1/products")?.let { j ->
            runCatching { j.parseCatalog() }.getOrNull()
        }?.let { productsState.value = it }
    }
}
