package unnamed

/** A rebate product; prices are in cents. */
data class ProductItem(
    val id: String,
    val title: String,
    val platform: String,
    val imageUrl: String,
    val priceCents: Int,
    val original: Int,
    val couponAmount: Int,
    val points: Int,
    val shareURL: String,
    val category: String,
    val shopName: String,
    val tag: String,
    val sales: String,
    val couponThreshold: Int,
    val vipDetail: ProductDetail?,
    val cityId: String,
)

/** The VIP channel's extra detail of a product; flashSaleEndTime is in epoch milliseconds. */
data class ProductDetail(
    val brand: String,
    val recentLowPrice: String,
    val images: List<String>,
    val categories: List<String>,
    val promotionText: String,
    val finalPrice: Int,
    val flashSaleEndTime: Long,
    val reviewSummary: String,
    val shopScore: String,
)

/** A rebate order row. */
data class ListItem(val id: Long, val title: String, val platform: String, val points: Int, val subtitle: String)

data class CityEntry(val id: String, val name: String, val region: String, val latitude: Double, val longitude: Double)

/**
 * Where a coupon or offer opens: url (web), appURL (the shop's app). isFallback: the link is a plain fallback, not
 * the coupon; isAppOnly: it can only be used in the shop's app.
 */
data class AppLink(
    val url: String,
    val isFallback: Boolean,
    val isAppOnly: Boolean,
    val appURL: String = "",
    val inAppWeb: Boolean = false,
)
