/*
 * Hands out video players from a process-wide singleton. It reuses a pooled player that reports
 * itself reusable; otherwise it creates one of three implementations chosen by detectPlayerType.
 * New poolable players join the list and get callbacks: one removes them on release, and the
 * release check answers true only while more than one player is pooled. The probed player type is
 * cached in playerType, but the system-player checks run on every call.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlayerPool {

    public interface ReleaseCheck {
        boolean canRelease();
    }

    public static volatile PlayerPool sPlayerPool;

    public int playerType = -1;

    public final List<VideoPlayer> mAdVideoPlayerPool = new ArrayList<>();

    public ReleaseCheck releaseChecker;

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance
     * without taking the lock.
     */
    public static PlayerPool getInstance() {
        if (sPlayerPool == null) {
            synchronized (PlayerPool.class) {
                if (sPlayerPool == null) {
                    sPlayerPool = new PlayerPool();
                }
            }
        }
        return sPlayerPool;
    }

    public synchronized VideoPlayer obtainPlayer(Context context, String adId) {
        Logger.log("use player pool, pool=" + mAdVideoPlayerPool);
        int poolSize = mAdVideoPlayerPool.size();

        for (VideoPlayer it : mAdVideoPlayerPool) {
            if (!it.isReusable()) {
                continue;
            }

            // Reuse happens for the same ad id, or for any ad once the pool holds two or more
            // players. For example, with a pool of one player last used for "x", a request for "y"
            // creates a new player.
            boolean canReuse = it.getAdId().equals(adId) || poolSize > 1;

            if (canReuse) {
                // Moving the player to the end keeps the list in order of last use. The loop
                // returns right after the change, so iteration never resumes over the modified
                // list.
                mAdVideoPlayerPool.remove(it);
                mAdVideoPlayerPool.add(it);
                Logger.log("reuse player it=" + it);
                return it;
            }
        }

        VideoPlayer player;
        // Type 1 selects the media3 player, 2 the ExoPlayer2 player, and anything else the default
        // player.
        if (detectPlayerType(context) == 1) {
            player = new Media3Player(context.getApplicationContext());
        } else if (detectPlayerType(context) == 2) {
            player = new ExoPlayer2Player(context.getApplicationContext());
        } else {
            player = new DefaultVideoPlayer(context.getApplicationContext());
        }

        if (player.isPoolable()) {
            player.setOnReleaseListener(new VideoPlayer.OnReleaseListener() {
                @Override
                public void onRelease() {
                    mAdVideoPlayerPool.remove(player);
                }
            });
            player.setReleaseCheckListener(new VideoPlayer.ReleaseCheckListener() {
                @Override
                public boolean onCheckAllowRelease() {
                    Logger.log("onCheckAllowRelease mAdVideoPlayerPool=" + mAdVideoPlayerPool);
                    return mAdVideoPlayerPool.size() > 1;
                }
            });
            mAdVideoPlayerPool.add(player);
        }

        return player;
    }

    public final int detectPlayerType(Context context) {
        // 兼容策略
        if (DeviceSupport.shouldUseSystemPlayer()) {
            return 0;
        }

        // 外部检查不通过时使用系统播放器
        if (releaseChecker != null && !releaseChecker.canRelease()) {
            return 0;
        }

        // -1 means not yet probed; any other value is the cached result.
        if (playerType != -1) {
            return playerType;
        }

        // Media3 is tried first. If its class is missing or its loader init throws, ExoPlayer2 is
        // tried next. If both fail, playerType stays -1 and becomes 0 below, and that 0 is cached
        // so the probe is not repeated.
        try {
            Logger.log("exo media3 cls=" + Class.forName("androidx.media3.exoplayer.ExoPlayer"));
            Media3Loader.INSTANCE.init(context);
            playerType =  1;
        } catch (Throwable t) {
            Logger.log(t);
            try {
                Logger.log("exo google cls=" + Class.forName("com.google.android.exoplayer2.ExoPlayer"));
                ExoPlayer2Loader.INSTANCE.init(context);
                playerType = 2;
            } catch (Throwable t2) {
                Logger.log(t2);
            }
        }

        playerType = playerType == -1 ? 0 : playerType;
        return playerType;
    }
}
