/*
 * Frame container that holds an ad's data, its presenter and the ad's rendered child view.
 * bindRootContainer stores the child and tags this container with the child's root view under the
 * "scope_stl_root_container" id resource. resume, pause and onDisplay are forwarded to the
 * presenter only when one has been set.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import xyz.calretra.common.v2.dev.info.ResIdentify;

public class RenderContainer extends FrameLayout {
    public View childView;
    public AdPresenter presenter;
    public final AdData adData;

    public RenderContainer(Context context, AdData adData) {
        super(context);
        this.adData = adData;
    }

    /**
     * 保存子视图，并将其根容器设置为tag
     *
     * @param container
     */
    public void bindRootContainer(View container) {
        this.childView = container;
        if (container instanceof ExpressRootView) {
            setTag(ResIdentify.getIDIdentify(getContext(), "scope_stl_root_container"), container);
        } else if(container instanceof ExpressView){
            // For an ExpressView, its root is tagged only when it is non-null, and any earlier tag
            // is left as it was.
            ExpressRootView root = ((ExpressView)container).getExpressRoot();
            if (root != null) {
                setTag(ResIdentify.getIDIdentify(getContext(), "scope_stl_root_container"), root);
            }
        }
    }

    /**
     * 恢复，转发给{@link AdPresenter}
     */
    public void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    /**
     * 暂停，转发给{@link AdPresenter}
     */
    public void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * 主动触发对容器及以下的可见检测下发
     */
    public void onDisplay() {
        // Display checking runs over this container first. Only a DisplayPresenter then gets
        // onDisplay.
        ExpressRootView.Binder.checkAdDisplay(this);
        if (presenter instanceof DisplayPresenter) {
            ((DisplayPresenter) presenter).onDisplay();
        }
    }

    public void setPresenter(AdPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 将自身添加到子视图的父容器中
     */
    public void reattach() {
        // Pauses the presenter, then adds this container to the child's current parent using the
        // child's layout params. Nothing is added if there is no child or its parent is not a
        // ViewGroup.
        if (presenter != null) {
            presenter.pause();
        }
        if (childView != null) {
            if (childView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) childView.getParent();
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                parent.addView(this, layoutParams);
            }
        }
    }
}
