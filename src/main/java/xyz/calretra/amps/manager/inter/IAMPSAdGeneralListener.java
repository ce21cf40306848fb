package xyz.calretra.amps.manager.inter;

import android.view.View;

/**
 * What an ad tells its host besides the load events: the complaint button it showed with the ad,
 * and that a complaint about the ad was filed. Both are optional for the host.
 */
public interface IAMPSAdGeneralListener {
    default void onAmpsAdShow(View complaintView) {
    }

    default void onAmpsComplaintSuccess(String complaintData) {
    }
}
