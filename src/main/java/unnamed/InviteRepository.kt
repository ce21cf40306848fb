/*
 * Wraps the invite endpoints of AuthRepository: fetchInvite turns the server's JSON into an
 * InviteInfo with its friend records, bindInviter submits an inviter code, and buildShareText
 * builds the share message from an InviteInfo that was already fetched.
 */
package unnamed

import org.json.JSONObject

object InviteRepository {
    suspend fun fetchInvite(): InviteInfo {
        val o = AuthRepository.request("GET", "/v1/invite")
        // Every field is read with get*, so a missing key throws JSONException rather than falling
        // back to a default.
        val arr = o.getJSONArray("friends")
        return InviteInfo(
            o.getString("code"),
            o.getString("link"),
            o.getInt("regPoints"),
            o.getInt("shareBps"),
            o.getInt("invited"),
            o.getInt("regTotal"),
            o.getInt("shareTotal"),
            o.getBoolean("canBind"),
            (0 until arr.length()).map {
                val f = arr.getJSONObject(it)
                InviteRecord(f.getString("phone"), f.getString("date"), f.getInt("reg"), f.getInt("share"))
            }
        )
    }

    suspend fun bindInviter(code: String) {
        // The code is trimmed and upper-cased before it is sent, so " ab12 " is posted as "AB12".
        AuthRepository.request("POST", "/v1/invite/bind", JSONObject().put("code", code.trim().uppercase()))
    }

    // Text shared when inviting friends.
    fun buildShareText(info: InviteInfo): String {
        return "我在划算吧领券买东西还返积分，积分能换视频会员。用我的邀请码 ${info.inviteCode} 注册，一起攒积分：${info.link}"
    }
}
