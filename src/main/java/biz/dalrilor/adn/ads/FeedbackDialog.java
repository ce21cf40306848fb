/*
 * Centred, untitled feedback dialog that hosts a `FeedbackContentView`. Content passed to
 * `updateContent` before the dialog is created is stored in fields and replayed into the view in
 * `onCreate`; afterwards it goes straight to the view. The view's dismiss and report callbacks are
 * routed back through the dialog, so a report callback set at any time reaches the caller until
 * the dialog is dismissed. Showing and dismissing swallow all errors.
 */
package biz.dalrilor.adn.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import biz.dalrilor.adn.R;

import java.util.HashMap;

public class FeedbackDialog extends Dialog {
    public int dialogWidth = 0;
    public HashMap<String, Object> extraParams = null;
    public String feedbackTitle = null;
    public String feedbackContent = null;
    public String feedbackTag = null;
    public FeedbackContentView contentView = null;
    public ReportCallback<Boolean> reportCallback = null;

    public FeedbackDialog(Context context) {
        super(context, R.style.stl_BSYFeedbackDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Fields are always updated, so content set before creation is not lost; the view is refreshed
     * only once it exists.
     */
    public void updateContent(String title, String content, String eventId, HashMap<String, Object> extras) {
        this.feedbackTitle = title;
        this.feedbackContent = content;
        this.feedbackTag = eventId;
        this.extraParams = extras;
        if (this.contentView != null) {
            contentView.setContent(title, content, eventId, extras);
        }
    }

    public void showSafely() {
        try {
            // The dialog is shown only when `NetworkUtil.isUnavailable` reports false for the
            // dialog's context; otherwise the call does nothing.
            if (!NetworkUtil.isUnavailable(getContext())) {
                this.show();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the callback after dismissal means later report results from the view are not
        // delivered.
        this.reportCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Width is the screen width less 50dp; e.g. a 1080px-wide screen at density 3 gives
            // 1080 - 150 = 930px.
            dialogWidth = DensityUtil.getScreenWidth(getContext()) - DimenUtil.dp2px(50);
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = dialogWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
        contentView = new FeedbackContentView(getContext());
        contentView.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                dismissSafely();
            }
        });
        // Forwards through the `reportCallback` field at call time, so a callback set after
        // creation is still used, and none after dismissal.
        contentView.setOnReportedCallback(new ReportCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean, Integer resultCode, String message) {
                if (reportCallback != null) {
                    reportCallback.onResult(aBoolean, resultCode, message);
                }
            }
        });
        // Replays content stored by earlier `updateContent` calls; any field never set is passed
        // as null.
        contentView.setContent(feedbackTitle, this.feedbackContent, feedbackTag, extraParams);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView, params);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Errors from showing the window are swallowed, so a failed show leaves the dialog hidden
        // without crashing the caller.
        try {
            super.show();
        } catch (Throwable ignored) {
        }
    }

    public void setReportCallback(ReportCallback<Boolean> callback) {
        this.reportCallback = callback;
    }

    public void dismissSafely() {
        try {
            // Same context check as `showSafely`; when it blocks, the dialog stays open and the
            // report callback is kept.
            if (!NetworkUtil.isUnavailable(getContext())) {
                this.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }
}
