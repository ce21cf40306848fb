/*
 * Callback that stores its coupon as the current selection in shared state. Its setter also
 * accepts null, which clears the selection.
 */
package unnamed

import androidx.compose.runtime.MutableState

class SelectCouponAction(
    private val item: CpsApi.Coupon,
    private val selectedState: MutableState<CpsApi.Coupon?>,
) : Function0<Unit> {
    override fun invoke() {
        selectItem()
    }

    fun selectItem() {
        setSelectedOption(selectedState, item)
    }
}

fun setSelectedOption(state: MutableState<CpsApi.Coupon?>, coupon: CpsApi.Coupon?) { state.value = coupon }
