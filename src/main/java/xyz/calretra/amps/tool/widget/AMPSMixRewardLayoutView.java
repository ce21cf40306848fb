/*
 * Builds a full-screen reward-video layout entirely in code, with a blurred background image, a
 * foreground image, a hidden video stub, a bottom-right badge row and a bottom-left column of
 * title, description and click button. Children added later sit above earlier ones, so the badge
 * and the text column draw over the images and video. Callers fetch the child views through the
 * getters to bind content, fill the texts with populateTitleAndDesc and call showAdLogo to swap
 * the text badge for a logo slot. switchToRewardObtainedState then moves the title, description
 * and button into the centered column, hides the bottom-left column and the foreground image, and
 * pushes the centered column down by a quarter of the view's height.
 */
package xyz.calretra.amps.tool.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import xyz.calretra.amps.ad.unified.view.AMPSUnifiedMediaViewStub;
import xyz.calretra.amps.ad.unified.view.AMPSUnifiedRootContainer;
import xyz.calretra.common.v2.dev.info.ScreenUtil;

/**
 * 激励视频混排布局视图
 */
public class AMPSMixRewardLayoutView extends AMPSUnifiedRootContainer {
    /**
     * Picks a fallback phrase when populateTitleAndDesc gets a null or empty title or description;
     * the two picks are independent.
     */
    private final Random mRandom = new Random();
    /**
     * Fallback titles and descriptions, chosen by a uniform index from 0 to length-1 (0 to 3 for
     * these four entries).
     */
    private static final String[] customTitle = {"为您推荐", "精选呈现", "精彩内容更新", "今日推荐"};
    private static final String[] customDesc = {"点击发现更多精彩", "点击即刻了解详情", "立即探索新发现", "精选内容不容错过"};

    /**
     * ARGB colors: opaque white text, an opaque button fill and a translucent black badge
     * background.
     */
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_CLICK_BTN_BG = 0xFF3976FF;
    private static final int COLOR_AD_LABEL_BG = 0x66000000;

    /**
     * Sizes in dp and sp; each dp value goes through dp() before it is used as pixels.
     */
    private static final int CLICK_BTN_RADIUS_DP = 22;
    private static final int CLICK_BTN_HEIGHT_DP = 44;
    private static final int CLICK_BTN_WIDTH_DP = 240;
    private static final int CLICK_BTN_H_PADDING_DP = 24;
    private static final int TITLE_SIZE_SP = 16;
    private static final int DESC_SIZE_SP = 12;
    private static final int AD_LABEL_TEXT_SP = 10;

    private static final int AD_LABEL_MARGIN_DP = 12;
    private static final int BOTTOM_LEFT_BOTTOM_MARGIN_DP = 48;
    private static final int BOTTOM_LEFT_MARGIN_DP = 16;
    private static final int DESC_MARGIN_TOP_DP = 6;
    private static final int CLICK_BTN_TOP_MARGIN_DP = 24;
    private static final int LOGO_AD_GAP_DP = 4;

    /**
     * Used only when the title moves into the centered column, where it gets a top margin it never
     * had in the bottom-left column.
     */
    private static final int TITLE_MARGIN_TOP_DP = 14;

    private ImageView bgBlurImage;
    private ImageView bgImage;
    private AMPSUnifiedMediaViewStub mainVideo;
    private LinearLayout centerContainer;
    private LinearLayout bottomLeftContainer;
    private TextView titleTv;
    private TextView descTv;
    private AMPSRoundFrameLayout clickButton;
    private TextView clickTv;
    private LinearLayout adBadgeContainer;
    private FrameLayout appLogoContainer;
    private TextView adLabel;

    public AMPSMixRewardLayoutView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Converts a dp count to pixels through ScreenUtil, so margins and sizes scale with screen
     * density.
     */
    private static int dp(Context context, int dipValue) {
        return ScreenUtil.Calculate.dip2px(context, dipValue);
    }

    /**
     * 初始化控件和布局层级。
     *
     * @param context 上下文对象
     */
    private void initView(Context context) {
        // Makes the root fill its parent; the quarter-height shift in the reward state depends on
        // this height.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Bottom layer: CENTER_CROP fills the whole view and crops whatever overflows.
        bgBlurImage = new ImageView(context);
        bgBlurImage.setId(View.generateViewId());
        bgBlurImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bgBlurImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Drawn over the blurred layer; FIT_CENTER shows the whole image, leaving the blurred
        // layer visible around it.
        bgImage = new ImageView(context);
        bgImage.setId(View.generateViewId());
        bgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(bgImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Starts GONE, so it stays hidden until a caller makes it visible; it spans the width,
        // wraps its height and is centered vertically.
        mainVideo = new AMPSUnifiedMediaViewStub(context);
        mainVideo.setId(View.generateViewId());
        mainVideo.setVisibility(View.GONE);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        addView(mainVideo, videoParams);

        // Stays empty until switchToRewardObtainedState moves the title, description and button
        // into it.
        centerContainer = new LinearLayout(context);
        centerContainer.setOrientation(LinearLayout.VERTICAL);
        centerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(centerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));

        // Bottom-right row holding the logo slot followed by the text badge, inset 12dp from the
        // bottom and right edges.
        adBadgeContainer = new LinearLayout(context);
        adBadgeContainer.setOrientation(LinearLayout.HORIZONTAL);
        adBadgeContainer.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END
        );
        badgeParams.bottomMargin = dp(context, AD_LABEL_MARGIN_DP);
        badgeParams.rightMargin = dp(context, AD_LABEL_MARGIN_DP);
        addView(adBadgeContainer, badgeParams);

        // Hidden until showAdLogo; a fixed 20x14dp slot with a 4dp gap before the text badge.
        appLogoContainer = new FrameLayout(context);
        appLogoContainer.setId(View.generateViewId());
        appLogoContainer.setVisibility(View.GONE);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                dp(context, 20),
                dp(context, 14)
        );
        logoParams.rightMargin = dp(context, LOGO_AD_GAP_DP);
        adBadgeContainer.addView(appLogoContainer, logoParams);

        // 创建一个自定义LinearLayout来监听子视图的测量结果
        bottomLeftContainer = new LinearLayout(context) {
            // Caps the title and description width at the button's measured width, so long texts
            // end with an ellipsis rather than widening the column. For example, a label that fits
            // inside the 240dp minimum gives a 240dp button, so both texts are capped at 240dp in
            // pixels.
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                try {
                    if (clickButton != null) {
                        // 先测量clickButton
                        measureChildWithMargins(clickButton, widthMeasureSpec, 0, heightMeasureSpec, 0);

                        // A width of 0 means the button was not measured or is empty; the caps are
                        // then left unchanged.
                        int clickButtonWidth = clickButton.getMeasuredWidth();
                        if (clickButtonWidth > 0) {
                            // setMaxWidth requests a new layout, so the value is only set when it
                            // differs; otherwise each measure pass would schedule another one.
                            if (titleTv != null && titleTv.getMaxWidth() != clickButtonWidth) {
                                titleTv.setMaxWidth(clickButtonWidth);
                            }
                            if (descTv != null && descTv.getMaxWidth() != clickButtonWidth) {
                                descTv.setMaxWidth(clickButtonWidth);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the capping step threw, so the column is still measured, with
                // clickButton measured again together with its siblings.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        bottomLeftContainer.setOrientation(LinearLayout.VERTICAL);
        bottomLeftContainer.setGravity(Gravity.START); // 设置子元素居左
        FrameLayout.LayoutParams bottomLeftParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START
        );
        // Places the column 16dp from the left edge and 48dp above the bottom edge.
        bottomLeftParams.leftMargin = dp(context, BOTTOM_LEFT_MARGIN_DP);
        bottomLeftParams.bottomMargin = dp(context, BOTTOM_LEFT_BOTTOM_MARGIN_DP);
        addView(bottomLeftContainer, bottomLeftParams);

        titleTv = new TextView(context);
        titleTv.setId(View.generateViewId());
        // A single line ending in an ellipsis, so the max width set in onMeasure truncates rather
        // than wraps.
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setSingleLine(true);
        titleTv.setTextColor(COLOR_TEXT);
        titleTv.setGravity(Gravity.START);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
        // A soft dark shadow under the white text keeps it readable over light images.
        titleTv.setShadowLayer(4f, 0f, 1f, Color.parseColor("#80000000"));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bottomLeftContainer.addView(titleTv, titleParams);

        // Same styling as the title, but with smaller text and a 6dp gap above it.
        descTv = new TextView(context);
        descTv.setId(View.generateViewId());
        descTv.setEllipsize(TextUtils.TruncateAt.END);
        descTv.setSingleLine(true);
        descTv.setTextColor(COLOR_TEXT);
        descTv.setGravity(Gravity.START);
        descTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_SIZE_SP);
        descTv.setShadowLayer(4f, 0f, 1f, Color.parseColor("#80000000"));
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        descParams.topMargin = dp(context, DESC_MARGIN_TOP_DP);
        bottomLeftContainer.addView(descTv, descParams);

        clickButton = new AMPSRoundFrameLayout(context);
        clickButton.setId(View.generateViewId());
        clickButton.setRadius(CLICK_BTN_RADIUS_DP);
        clickButton.setBackgroundColor(COLOR_CLICK_BTN_BG);
        // Button width is the larger of 240dp and the label width plus 24dp padding on each side;
        // its height is fixed at 44dp.
        clickButton.setMinimumWidth(dp(context, CLICK_BTN_WIDTH_DP));
        clickButton.setPadding(
                dp(context, CLICK_BTN_H_PADDING_DP),
                0,
                dp(context, CLICK_BTN_H_PADDING_DP),
                0
        );

        LinearLayout.LayoutParams clickButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(context, CLICK_BTN_HEIGHT_DP)
        );
        clickButtonParams.topMargin = dp(context, CLICK_BTN_TOP_MARGIN_DP);
        bottomLeftContainer.addView(clickButton, clickButtonParams);

        clickTv = new TextView(context);
        // Default label; a caller can replace it through getClickTv.
        clickTv.setText("点击跳转至网页或第三方应用");
        clickTv.setTextColor(COLOR_TEXT);
        clickTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        clickTv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams clickTvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        clickButton.addView(clickTv, clickTvParams);

        // Text badge with a 4dp-rounded translucent background; showAdLogo hides it.
        adLabel = new TextView(context);
        adLabel.setText("广告");
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AD_LABEL_TEXT_SP);
        adLabel.setTextColor(COLOR_TEXT);
        adLabel.setGravity(Gravity.CENTER);
        adLabel.setPadding(
                dp(context, 6),
                dp(context, 2),
                dp(context, 6),
                dp(context, 2)
        );
        GradientDrawable adBg = new GradientDrawable();
        adBg.setColor(COLOR_AD_LABEL_BG);
        adBg.setCornerRadius(dp(context, 4));
        adLabel.setBackground(adBg);
        LinearLayout.LayoutParams adLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adBadgeContainer.addView(adLabel, adLabelParams);
    }

    /**
     * 将指定视图移动到中间容器。
     *
     * @param view       目标视图
     * @param topMarginDp 目标上边距（dp）
     */
    private void moveViewToCenterContainer(View view, int topMarginDp) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        try {
            ViewParent parent = view.getParent();
            // Acts only while the view still sits in the bottom-left column, so a repeated call
            // leaves it where it is.
            if (parent == bottomLeftContainer) {
                bottomLeftContainer.removeView(view);
                LinearLayout.LayoutParams params;
                // The button keeps its fixed 44dp height; the title and description wrap their
                // content.
                if (view == clickButton) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            dp(getContext(), CLICK_BTN_HEIGHT_DP)
                    );
                } else {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                }
                // The centered column stacks views in the order they are moved, so the caller's
                // call order sets top-to-bottom order.
                params.topMargin = dp(getContext(), topMarginDp);
                centerContainer.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取广告标签。 */
    public TextView getAdLabel() {
        // Each getter returns the single instance built in initView, so binding through it changes
        // what this layout shows.
        return adLabel;
    }

    /** 获取应用Logo容器。 */
    public FrameLayout getAppLogoContainer() {
        return appLogoContainer;
    }

    /** 获取背景模糊图。 */
    public ImageView getBgBlurImage() {
        return bgBlurImage;
    }

    /** 获取背景图。 */
    public ImageView getBgImage() {
        return bgImage;
    }

    /** 获取点击按钮。 */
    public AMPSRoundFrameLayout getClickButton() {
        return clickButton;
    }

    /** 获取点击文案。 */
    public TextView getClickTv() {
        return clickTv;
    }

    /** 获取描述文本。 */
    public TextView getDescTv() {
        return descTv;
    }

    /** 获取主视频容器。 */
    public AMPSUnifiedMediaViewStub getMainVideo() {
        // The stub starts GONE; the caller must make it visible before it shows.
        return mainVideo;
    }

    /** 获取标题文本。 */
    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * 填充标题与描述文本，空值时使用默认文案。
     *
     * @param title 标题文本
     * @param desc  描述文本
     */
    public void populateTitleAndDesc(String title, String desc) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one gets a random
        // fallback.
        titleTv.setText(TextUtils.isEmpty(title) ? customTitle[mRandom.nextInt(customTitle.length)] : title);
        descTv.setText(TextUtils.isEmpty(desc) ? customDesc[mRandom.nextInt(customDesc.length)] : desc);
    }

    /**
     * 显示广告Logo容器并隐藏广告标签。
     */
    public void showAdLogo() {
        // Both children share the badge row, so hiding the label leaves only the logo slot at the
        // bottom-right.
        appLogoContainer.setVisibility(View.VISIBLE);
        adLabel.setVisibility(View.GONE);
    }

    /**
     * 切换为奖励获得布局。
     */
    public void switchToRewardObtainedState() {
        // With the foreground image gone, only the blurred background shows behind the centered
        // content.
        bgImage.setVisibility(View.GONE);
        try {
            // Shifts the centered column down by a quarter of the height, for example 480px for a
            // 1920px-high view; a height of 0 means no layout yet, and the shift is left to the
            // posted retry below.
            if (getHeight() > 0) {
                centerContainer.setTranslationY(getHeight() / 4f);
            }
            // Centers the text within each TextView's own bounds; the column itself centers its
            // children horizontally.
            titleTv.setGravity(Gravity.CENTER);
            descTv.setGravity(Gravity.CENTER);

            // Order matters: title, then description, then button, giving that stacking order in
            // the centered column.
            moveViewToCenterContainer(titleTv, TITLE_MARGIN_TOP_DP);
            moveViewToCenterContainer(descTv, DESC_MARGIN_TOP_DP);
            moveViewToCenterContainer(clickButton, CLICK_BTN_TOP_MARGIN_DP);

            // The emptied column is hidden so it takes no space and no longer runs its
            // width-capping measure.
            bottomLeftContainer.setVisibility(View.GONE);

            // If the shift could not be applied yet, it is retried after the current message is
            // handled, once a layout may have set a height.
            if (centerContainer.getTranslationY() == 0f) {
                centerContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checks again, so a shift already applied elsewhere is not
                            // overwritten, and a height still at 0 leaves the column unshifted.
                            if (centerContainer.getTranslationY() == 0 && getHeight() > 0) {
                                centerContainer.setTranslationY(getHeight() / 4f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
