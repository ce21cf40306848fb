package biz.dalrilor.adn.ads;

import android.content.Context;

/** The version of the app list that the ad server last gave, kept in preferences. */
public class ListVersionSource {
    private final Context context;

    public ListVersionSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getListVersion() {
        return SpUtils.getString(context, SpUtils.getBasicSpFile(), "listVersion", "");
    }
}
