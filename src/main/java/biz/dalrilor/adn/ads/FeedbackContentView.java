package biz.dalrilor.adn.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

/**
 * The feedback form: the ad's title and text, one button per reason (extras "reasons", a String[])
 * and a cancel button. A reason is sent to the report server's /v1/feedback; the result goes to
 * the reported callback on the main thread and the form closes.
 */
public class FeedbackContentView extends LinearLayout {
    public static final String FEEDBACK_URL = AdnHttp.HOST + "/v1/feedback";
    private Runnable onDismiss;
    private ReportCallback<Boolean> onReported;

    public FeedbackContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = DimenUtil.dp2px(16);
        setPadding(pad, pad, pad, pad);
    }

    public void setOnDismissCallback(Runnable callback) {
        onDismiss = callback;
    }

    public void setOnReportedCallback(ReportCallback<Boolean> callback) {
        onReported = callback;
    }

    public void setContent(final String title, String content, final String tag, final HashMap<String, Object> extras) {
        removeAllViews();
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        addView(titleView);
        TextView contentView = new TextView(getContext());
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        addView(contentView);
        Object reasons = extras != null ? extras.get("reasons") : null;
        if (reasons instanceof String[]) {
            for (final String reason : (String[]) reasons) {
                Button button = new Button(getContext());
                button.setText(reason);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send(title, tag, reason, extras);
                    }
                });
                addView(button);
            }
        }
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(cancel);
    }

    private void send(String title, String tag, String reason, HashMap<String, Object> extras) {
        final JSONObject body = new JSONObject();
        try {
            body.put("title", title);
            body.put("tag", tag);
            body.put("reason", reason);
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    if (!(entry.getValue() instanceof Object[])) {
                        body.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        ScopeThreadPoolManager.getInstance().getGlobalInstance(getContext()).executeRequestAsyncTask(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                String message;
                try {
                    message = AdnHttp.post(FEEDBACK_URL, body.toString());
                    sent = true;
                } catch (Exception e) {
                    message = String.valueOf(e.getMessage());
                    sent = false;
                }
                final boolean result = sent;
                final String text = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onReported != null) {
                            onReported.onResult(result, result ? 0 : -1, text);
                        }
                        dismiss();
                    }
                });
            }
        });
    }

    private void dismiss() {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }
}
