package unnamed

data class Catalog(val items: List<RedeemItem>, val categories: List<Category>, val brands: List<Brand>, val pointsPerYuan: Int)

/** A redeemable product; base is the list price in points, now the price charged now, next the price after it. */
data class RedeemItem(
    val id: Long,
    val kind: String,
    val title: String,
    val base: Int,
    val now: Int,
    val next: Int,
    val blocked: String,
    val brandId: String,
    val variant: String,
    val spec: String,
    val faceCents: Int,
    val badge: String,
    val origin: Int,
    val limit: Int,
    val period: String,
    val delivery: String,
)

data class Category(val id: String, val name: String)

data class Brand(val id: String, val name: String, val categoryId: String, val icon: String)

data class Redemption(
    val id: Long,
    val title: String,
    val points: Int,
    val status: String,
    val code: String,
    val time: String,
    val phone: String,
    val icon: String,
    val brand: String,
)

data class InviteInfo(
    val inviteCode: String,
    val link: String,
    val registerReward: Int,
    val shareRate: Int,
    val invitedCount: Int,
    val registerRewardTotal: Int,
    val shareRewardTotal: Int,
    val canBindInviter: Boolean,
    val invitees: List<InviteRecord>,
)

data class InviteRecord(val nickname: String, val registeredAt: String, val registerReward: Int, val shareReward: Int)
