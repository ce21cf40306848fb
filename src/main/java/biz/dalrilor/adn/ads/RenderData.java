package biz.dalrilor.adn.ads;

import android.view.View;

/** One rendered view of an ad and its place among the ad's views. */
public class RenderData {
    public final View view;
    public final int index;

    public RenderData(View view, int index) {
        this.view = view;
        this.index = index;
    }
}
