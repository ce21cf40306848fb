/*
 * Reward card with app icon, title, description, compliance details and an open button, bound to
 * one ad and added to a container. Clicks on the button and on the compliance view both go to the
 * base view's `clickHandler`, and the compliance view's result lookups are forwarded to this
 * view's `resultResolver`. `bindAd` fills the card and sets the initial button text from the ad's
 * click duration; `updateCountdown` and `reset` rewrite that text later. The resolver is cleared
 * when the view leaves the window.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.dalrilor.adn.R;
import biz.dalrilor.adn.ad.plugin.pfg.sy.adsdk.adx.ui.view.AdxPlgComplianceView;
import biz.dalrilor.adn.ad.plugin.pfg.sy.adsdk.ui.view.AdIconView;
import biz.dalrilor.adn.ad.plugin.pfg.sy.adsdk.ui.view.BSYAdRoundImageView;

public class RewardClaimView extends BaseView {

    public AdxPlgComplianceView complianceView;
    public BSYAdRoundImageView appIcon;
    public TextView titleView;
    public TextView descView;
    public TextView openButton;
    public boolean complianceVisible = true;

    public RewardClaimView(Context context) {
        this(context, null);
    }

    public RewardClaimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardClaimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.stl_bsyad_plg_layout_reward_cliinter, this);
        complianceView = (AdxPlgComplianceView) this.findViewById(R.id.stl_bsyad_plg_compliance_view);
        // Reads `clickHandler` on each click, so a handler set after construction is still used;
        // with none set the click is ignored.
        complianceView.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RewardClaimView.this.clickHandler != null) {
                    RewardClaimView.this.clickHandler.onClick(v, null);
                }
            }
        };
        // Delegates at call time to this view's resolver and returns null when none is set.
        complianceView.resultResolver = new ResultResolver<ResultData>() {
            @Override
            public ResultData resolve(Object object) {
                return RewardClaimView.this.resultResolver != null ? RewardClaimView.this.resultResolver.resolve(object) : null;
            }
        };
        // The card shows its own app icon, so the compliance view is told not to add another.
        complianceView.setNeedAdIcon(false);
        appIcon = (BSYAdRoundImageView) this.findViewById(R.id.stl_bsyad_plg_iv_reward_icon);
        appIcon.setCornerRadius(DensityUtil.dp2px(10.0F));
        titleView = (TextView) this.findViewById(R.id.stl_bsyad_plg_tv_reward_title);
        descView = (TextView) this.findViewById(R.id.stl_bsyad_plg_tv_reward_desc);
        openButton = (TextView) this.findViewById(R.id.stl_bsyad_plg_tv_reward_open);
        this.openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RewardClaimView.this.clickHandler != null) {
                    RewardClaimView.this.clickHandler.onClick(v, null);
                }
            }
        });
    }

    @Override
    public void bindAd(BaseData ad, FrameLayout container, ReportCallback<Boolean> callback) {
        descView.setText(ad.getDescription());
        titleView.setText(ad.getTitle());
        ImageLoader.getInstance().with(appIcon).load(ad.getIconUrl()).placeholder(R.drawable.stl_bsyad_plg_default_app_icon).start();
        // Compliance details are shown only when present and enabled; the title is then replaced
        // by the compliance app name, otherwise the ad title stays.
        if (ad.getComplianceInfo() != null && ad.isComplianceEnabled()) {
            titleView.setText(ad.getComplianceInfo().getAppName());
            complianceView.setVisibility(VISIBLE);
            // Copies the ad's compliance fields into the compliance view's own data type.
            ComplianceData.Info complianceInfo = new ComplianceData.Info(
                    ad.getComplianceInfo().getAppName()
                    , ad.getComplianceInfo().getDeveloperName()
                    , ad.getComplianceInfo().getAppVersion()
                    , ad.getComplianceInfo().getPrivacyUrl()
                    , ad.getComplianceInfo().getPermissionUrl()
                    , ad.getComplianceInfo().getFunctionDescUrl()
                    , ad.getComplianceInfo().getFilingNumber()
                    , ad.getComplianceInfo().getAppSize());
            complianceView.adData = ad;
            complianceView.setComplianceInfo(complianceInfo);
        } else {
            complianceView.setVisibility(GONE);
        }
        // The ad logo view is looked up at bind time and given a gray label and a 16dp by 16dp
        // icon.
        AdIconView iconView = (AdIconView) this.findViewById(R.id.stl_bsyad_plg_icon_view);
        iconView.setAdLogo(ad.getAdLogoUrl(), ad.getAdLogoText());
        iconView.setTextColor(this.getResources().getColor(R.color.stl_bsyad_plg_color_gray));
        iconView.setIconSize((int) DensityUtil.dp2px(16.0F), (int) DensityUtil.dp2px(16.0F));
        int duration = ad.getRewardClickDuration();
        String tip;
        // A positive duration picks the formatted tip; e.g. duration 5 fills 5 into the duration
        // string, while 0 or below uses the plain tip.
        if (duration > 0) {
            tip = this.getResources().getString(R.string.stl_bsyad_plg_reward_hcli_dura_text, duration);
        } else {
            tip = this.getResources().getString(R.string.stl_bsyad_plg_reward_hcli_text);
        }
        openButton.setText(tip);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Adds this view to the container at full width and wrap-content height; binding the same
        // view twice would try to add it again.
        container.addView(this, layout);
    }

    @Override
    public void updateCountdown(int remainingSeconds) {
        super.updateCountdown(remainingSeconds);
        String tip;
        if (remainingSeconds > 0) {
            tip = this.getResources().getString(R.string.stl_bsyad_plg_reward_hcli_dura_text2, remainingSeconds);
        } else {
            tip = this.getResources().getString(R.string.stl_bsyad_plg_reward_hcli_text);
        }
        openButton.setText(tip);
    }

    @Override
    public void reset() {
        super.reset();
        // Replaces the countdown tip with fixed text.
        openButton.setText("恭喜获得奖励");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, lookups from the compliance view return null.
        this.resultResolver = null;
    }
}
