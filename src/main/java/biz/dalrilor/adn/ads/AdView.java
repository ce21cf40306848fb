package biz.dalrilor.adn.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.dalrilor.adn.R;
import biz.dalrilor.adn.ad.plugin.render.SPExpressView;

/** Shows a creative: its image, title, description and action button. */
public class AdView extends LinearLayout implements SPExpressView, AdRenderer {
    public AdViewAd render;

    public AdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setData(AdViewAd render) {
        this.render = render;
    }

    /** Fills the view from the render's data once. */
    public void prepareView() {
        if (getChildCount() == 0 && render != null && render.getAdData() != null) {
            show(render.getAdData().getCreative());
        }
    }

    public void show(CreativeInfo creative) {
        removeAllViews();
        if (creative == null) {
            return;
        }
        if (creative.getImageUrl() != null) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            ImageLoader.getInstance().with(image).load(creative.getImageUrl()).placeholder(R.drawable.stl_bsyad_plg_default_app_icon).start();
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView title = new TextView(getContext());
        title.setText(creative.getTitle());
        title.setTextColor(Color.BLACK);
        addView(title);
        TextView desc = new TextView(getContext());
        desc.setText(creative.getDesc());
        desc.setTextColor(Color.DKGRAY);
        addView(desc);
        if (creative.getActionText() != null) {
            Button action = new Button(getContext());
            action.setText(creative.getActionText());
            action.setClickable(false);
            addView(action);
        }
    }

    @Override
    public void adDestroy() {
        removeAllViews();
        render = null;
    }
}
