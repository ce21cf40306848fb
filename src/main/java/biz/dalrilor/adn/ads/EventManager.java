package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** One event recorder per placement. */
public class EventManager extends IAbstractManager<EventRecorder> {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    @Override
    public EventRecorder createNewImpl(Context context, String key) {
        return new EventRecorder();
    }
}
