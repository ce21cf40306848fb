package unnamed

data class PointsSummary(val available: Long, val onTheWay: Long, val expiringIn30Days: Long)

/** /v1/tasks: the check-in card, the newbie tasks, the video quota, the ad-wall user id and the invite reward. */
data class PointsState(
    val signIn: CheckinState,
    val tasks: List<TaskItem>,
    val activeAd: TaskViewModel?,
    val uid: String,
    val inviteReward: Int,
)

/** The reward-video quota: watched today, the daily limit, and the user id the video's reward is credited to. */
data class TaskViewModel(val watchedCount: Int, val requiredCount: Int, val adUnitId: String)

data class TaskItem(val type: String, val title: String, val reward: Int, val claimed: Boolean)

data class LedgerEntry(val id: Long, val title: String, val amount: Int, val status: String, val date: String)

/** The ledger filter; key is sent as ?filter=. */
enum class UiState(val key: String) { All("all"), In("in"), Out("out") }
