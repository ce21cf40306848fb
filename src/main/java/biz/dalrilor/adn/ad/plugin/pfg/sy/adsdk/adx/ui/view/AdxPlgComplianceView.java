package biz.dalrilor.adn.ad.plugin.pfg.sy.adsdk.adx.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.dalrilor.adn.ads.BaseData;
import biz.dalrilor.adn.ads.ComplianceData;
import biz.dalrilor.adn.ads.ResultData;
import biz.dalrilor.adn.ads.ResultResolver;

/** The compliance facts of a download ad: app, developer, version, size and its policy links. */
public class AdxPlgComplianceView extends LinearLayout {
    public View.OnClickListener clickListener;
    public ResultResolver<ResultData> resultResolver;
    public BaseData adData;
    private final TextView facts;
    private final TextView links;
    private boolean needAdIcon = true;

    public AdxPlgComplianceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        facts = new TextView(context);
        links = new TextView(context);
        facts.setTextSize(11);
        links.setTextSize(11);
        addView(facts);
        addView(links);
        links.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setNeedAdIcon(boolean needAdIcon) {
        this.needAdIcon = needAdIcon;
    }

    /** Shows the facts and links that the info holds, leaving out the empty ones. */
    public void setComplianceInfo(ComplianceData.Info info) {
        facts.setText((needAdIcon ? "广告 · " : "") + join(" | ", "", info.getAppName(), "", info.getDeveloperName(),
                "V", info.getAppVersion(), "", info.getAppSize(), "", info.getFilingNumber()));
        links.setText(join("  ", "隐私 ", info.getPrivacyUrl(), "权限 ", info.getPermissionUrl(), "功能 ", info.getFunctionDescUrl()));
    }

    /** Each label with its value, for the values that are not empty, joined by the separator. */
    private static String join(String separator, String... labelsAndValues) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            if (!TextUtils.isEmpty(labelsAndValues[i + 1])) {
                text.append(text.length() > 0 ? separator : "").append(labelsAndValues[i]).append(labelsAndValues[i + 1]);
            }
        }
        return text.toString();
    }
}
