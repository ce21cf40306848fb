package biz.dalrilor.adn.ads;

import android.view.View;

/** Handles a click on an ad of a request; slideDistance is how far the finger moved, 0 for a tap. */
public abstract class BaseClickListener implements View.OnClickListener {
    public final String reqId;

    public BaseClickListener(String reqId) {
        this.reqId = reqId;
    }

    public abstract void onClick(View v, int slideDistance);

    @Override
    public void onClick(View v) {
        onClick(v, 0);
    }
}
