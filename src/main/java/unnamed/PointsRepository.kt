/*
 * Loads points data through AuthRepository and parses the JSON responses into model objects.
 * fetchPoints publishes a PointsSummary to pointsFlow, and refreshPointsFromCache does the same
 * from the ApiCache entry for that path without a request. fetchTasks publishes the parsed task
 * screen to checkinFlow. checkIn and fetchLedger only return their results, and clearStates resets
 * both flows to null.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

object PointsRepository {
    private val pointsState = MutableStateFlow<PointsSummary?>(null)
    private val checkinState = MutableStateFlow<PointsState?>(null)
    val pointsFlow: StateFlow<PointsSummary?> get() = pointsState
    val checkinFlow: StateFlow<PointsState?> get() = checkinState

    suspend fun fetchPoints(): PointsSummary {
        val json = AuthRepository.request("GET", "/v1/points", cache = true)
        return parsePoints(json).also { pointsState.value = it }
    }

    fun refreshPointsFromCache() {
        val json = ApiCache.get("/v1/points")
        // Leaves the flow unchanged when there is no cached entry.
        json?.let { pointsState.value = parsePoints(it) }
    }

    suspend fun fetchTasks(): PointsState {
        val json = AuthRepository.request("GET", "/v1/tasks")
        // The get* calls throw JSONException when a required key is missing, while the opt* calls
        // fall back to null, an empty string or 0.
        val checkinObj = json.getJSONObject("checkin")
        val rewardsArr = checkinObj.getJSONArray("rewards")
        val newbieArr = json.getJSONArray("newbie")
        // The video block is optional and activeAd is null without it; adUnitId takes the video's
        // "userId" field.
        val videoObj = json.optJSONObject("video")?.let { video ->
            TaskViewModel(
                watchedCount = video.getInt("done"),
                requiredCount = video.getInt("limit"),
                adUnitId = video.getString("userId"),
            )
        }
        return PointsState(
            signIn = CheckinState(
                checkinObj.getBoolean("done"),
                checkinObj.getInt("streak"),
                checkinObj.getInt("slot"),
                (0 until rewardsArr.length()).map { rewardsArr.getInt(it) },
            ),
            tasks = (0 until newbieArr.length()).map { index ->
                val item = newbieArr.getJSONObject(index)
                TaskItem(
                    type = item.getString("key"),
                    title = item.getString("title"),
                    reward = item.getInt("points"),
                    claimed = item.getBoolean("done"),
                )
            },
            activeAd = videoObj,
            uid = json.optString("userId"),
            inviteReward = json.optInt("inviteRegPoints"),
        ).also { checkinState.value = it }
    }

    suspend fun checkIn(): Int {
        val json = AuthRepository.request("POST", "/v1/checkin")
        // Returns only the points field; neither flow is updated.
        return json.getInt("points")
    }

    suspend fun fetchLedger(filter: UiState, before: Long?): List<LedgerEntry> {
        // For example, a filter with key x and before 42 gives
        // /v1/points/ledger?filter=x&before=42. A null before leaves out the parameter.
        val query = "/v1/points/ledger?filter=${filter.key}${before?.let { "&before=$it" }.orEmpty()}"
        val json = AuthRepository.request("GET", query)
        val arr = json.getJSONArray("items")
        return (0 until arr.length()).map { index ->
            val item = arr.getJSONObject(index)
            LedgerEntry(
                id = item.getLong("id"),
                title = item.getString("title"),
                amount = item.getInt("amount"),
                status = item.getString("state"),
                date = item.getString("time"),
            )
        }
    }

    /**
     * Any missing field reads as 0 through optLong.
     */
    private fun parsePoints(json: JSONObject) = PointsSummary(
        available = json.optLong("available"),
        onTheWay = json.optLong("pending"),
        expiringIn30Days = json.optLong("expiring"),
    )

    fun clearStates() {
        pointsState.value = null
        checkinState.value = null
    }
}
