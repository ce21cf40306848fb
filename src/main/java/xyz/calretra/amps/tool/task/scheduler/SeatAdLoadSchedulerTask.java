package xyz.calretra.amps.tool.task.scheduler;

import android.os.Handler;
import android.os.Looper;

import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.control.cache.AMPSCacheController;
import xyz.calretra.amps.control.cache.manager.EstimatePeakCache;
import xyz.calretra.amps.manager.AMPSAdSourceDataProvider;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.EstimatePeakAdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;
import xyz.calretra.amps.tool.task.inter.ISchedulerTask;
import xyz.calretra.amps.tool.util.AMPSStringUtil;

/**
 * Keeps the estimate-peak cache holding as many ads of one space's seat as the peak server asked
 * for: loads one at a time, checks again every second, and stops once the server has not named the
 * seat for RESPONSE_WINDOW_MS.
 */
public class SeatAdLoadSchedulerTask implements ISchedulerTask {
    static final long CHECK_MS = 1000;
    static final long RESPONSE_WINDOW_MS = 5 * 60_000;

    private final String spaceId;
    private final EstimatePeakAdSourceModel seat;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable fill = this::fill;
    private volatile long lastResponseInfoTime = System.currentTimeMillis();
    private boolean running;
    private boolean loading;

    public SeatAdLoadSchedulerTask(String spaceId, EstimatePeakAdSourceModel seat) {
        this.spaceId = spaceId;
        this.seat = seat;
    }

    @Override
    public void startSchedulerTask() {
        running = true;
        main.post(fill);
    }

    @Override
    public void stopSchedulerTask() {
        running = false;
        main.removeCallbacks(fill);
    }

    public boolean isRunning() {
        return running;
    }

    public void setLastResponseInfoTime(long time) {
        lastResponseInfoTime = time;
    }

    private void fill() {
        if (!running || loading) {
            return;
        }
        if (System.currentTimeMillis() - lastResponseInfoTime > RESPONSE_WINDOW_MS) {
            stopSchedulerTask();
            return;
        }
        SpaceModel space = AMPSAdSourceDataProvider.getInstance().buildDispatcherModel(new AMPSRequestParameters.Builder().setSpaceId(spaceId).build());
        AdSourceModel source = null;
        if (space != null && space.getAdSources() != null) {
            for (AdSourceModel candidate : space.getAdSources()) {
                if (candidate.getSeatId().equals(seat.getSeatId())) {
                    source = candidate;
                    break;
                }
            }
        }
        EstimatePeakCache cache = AMPSCacheController.getInstance().getEstimatePeakCache();
        AMPSBaseAdapter adapter = source == null ? null : CalreTraMediationBaseOpenApiManager.createAdapter(source);
        if (adapter == null || cache.getCacheCount(source.getAdType(), spaceId, seat.getSeatId()) >= seat.getCacheCount()) {
            main.postDelayed(fill, CHECK_MS);
            return;
        }
        loading = true;
        final SpaceModel loadSpace = space;
        final AdSourceModel loadSource = source;
        final String sessionId = AMPSStringUtil.createRequestId();
        adapter.load(AMPSSDKManager.getInstance().getContext(), new AMPSAdapterModel(source, spaceId, 1), new AMPSAdapterListener() {
            @Override
            public void onAdLoad(AMPSBaseAdapter loaded) {
                loading = false;
                cache.addAdSourceCacheInfo(sessionId, loadSpace, loadSource, loaded);
                main.post(fill);
            }

            @Override
            public void onAdFailed(AMPSBaseAdapter failed, AMPSError error) {
                loading = false;
                failed.destroy();
                main.postDelayed(fill, CHECK_MS);
            }

            @Override
            public void onAdShow(AMPSBaseAdapter shown) {
            }

            @Override
            public void onAdClicked(AMPSBaseAdapter clicked) {
            }

            @Override
            public void onAdDismiss(AMPSBaseAdapter dismissed) {
            }

            @Override
            public void onAdShowFailed(AMPSBaseAdapter failed, AMPSError error) {
            }
        });
    }
}
