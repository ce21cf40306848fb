package biz.dalrilor.adn.ad.plugin.pfg.sy.adsdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.dalrilor.adn.R;
import biz.dalrilor.adn.ads.ImageLoader;

/** The "ad" mark of an ad: its logo image and text. */
public class AdIconView extends LinearLayout {
    private final ImageView logo;
    private final TextView text;

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        logo = new ImageView(context);
        text = new TextView(context);
        text.setTextSize(10);
        addView(logo);
        addView(text);
    }

    /** The logo from the url when there is one; the text, or "广告" when it is empty. */
    public void setAdLogo(String url, String logoText) {
        if (!TextUtils.isEmpty(url)) {
            logo.setVisibility(VISIBLE);
            ImageLoader.getInstance().with(logo).load(url).placeholder(R.drawable.stl_bsyad_plg_default_app_icon).start();
        } else {
            logo.setVisibility(GONE);
        }
        text.setText(TextUtils.isEmpty(logoText) ? "广告" : logoText);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setIconSize(int width, int height) {
        logo.setLayoutParams(new LayoutParams(width, height));
    }
}
