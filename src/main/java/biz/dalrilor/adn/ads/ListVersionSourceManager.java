package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** The app-list version, shared by all placements. */
public class ListVersionSourceManager extends IAbstractManager<ListVersionSource> {
    private static final ListVersionSourceManager INSTANCE = new ListVersionSourceManager();

    public static ListVersionSourceManager getInstance() {
        return INSTANCE;
    }

    @Override
    public ListVersionSource createNewImpl(Context context, String key) {
        return new ListVersionSource(context);
    }

    @Override
    public ListVersionSource getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
