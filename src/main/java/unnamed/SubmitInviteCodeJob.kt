/*
 * Submits the typed invite code and drives Compose state around the request. submitting is true
 * while the request runs. On success the input sheet closes, a message shows and the counter
 * rises; an ApiException only shows its message.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class SubmitInviteCodeJob(
    private val ledgerViewModel: LedgerViewModel,
    private val submitting: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val inputSheetVisible: MutableState<Boolean>,
    private val counter: MutableIntState,
) {
    suspend operator fun invoke() {
        submitting.value = true
        try {
            InviteRepository.bindInviter(text.value)
            inputSheetVisible.value = false
            ledgerViewModel.showMessage("已填写邀请码")
            counter.intValue++
        } catch (e: ApiException) {
            ledgerViewModel.showMessage(e.message)
        }
        // Reached both after success and after a caught ApiException.
        submitting.value = false
    }
}
