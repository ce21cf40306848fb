/*
 * Reads display density, orientation and screen size from an Android Context, and measures how
 * much of a View is really visible on screen. Each reader returns 0 when the context, its
 * resources, metrics, configuration or window manager is missing, so a caller cannot tell
 * "unavailable" from a real zero. The nested Calculate class converts between dp and px using
 * getDensity, and the dp size readers pass pixel sizes through Calculate.px2dip. The visibility
 * checks compare a view's global visible rectangle with its full size; the strict check also walks
 * up the parent chain looking for visible later siblings that overlap the view.
 */
package xyz.calretra.common.v2.dev.info;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtil
{
    private ScreenUtil()
    {
        /* cannot be instantiated */
    }

//==============================================================================================
//获取屏幕信息
//==============================================================================================

    public static float getDensity(Context context)
    {
        // Density comes from the default display's metrics, fetched through the WindowManager
        // service, not from the Resources metrics the size readers use; 0f means no metrics could
        // be read, and Calculate treats any non-positive scale as failure.
        if (context != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null)
            {
                wm.getDefaultDisplay().getMetrics(dm);
                return dm.density;
            }
        }
        return 0f;
    }

    /**
     * Takes the same WindowManager path as getDensity, but returns densityDpi, and 0 when no
     * display is available.
     */
    public static int getDensityDpi(Context context)
    {
        if (context != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null)
            {
                wm.getDefaultDisplay().getMetrics(dm);
                return dm.densityDpi;
            }
        }
        return 0;
    }

    public static int getOrientation(Context context)
    {
        // 0 is also the value of Configuration.ORIENTATION_UNDEFINED, so a missing context reads
        // as an undefined orientation.
        int result = 0;
        if (context != null && context.getResources() != null)
        {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null)
            {
                result = configuration.orientation;
            }
        }
        return result;
    }

    public static int getScreenHeight(Context context)
    {
        int result = 0;
        if (context != null && context.getResources() != null)
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null)
            {
                result = displayMetrics.heightPixels;
            }
        }
        return result;
    }

    public static int getScreenHeightDp(Context context)
    {
        int result = 0;
        if (context != null && context.getResources() != null)
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null)
            {
                // Example: heightPixels 1920 at density 3.0 gives (int)(640 + 0.5) = 640. If
                // getDensity fails, px2dip returns 0 even though the metrics were read.
                result = Calculate.px2dip(context, displayMetrics.heightPixels);
            }
        }
        return result;
    }

    public static int getScreenWidth(Context context)
    {
        int result = 0;
        if (context != null && context.getResources() != null)
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null)
            {
                result = displayMetrics.widthPixels;
            }
        }
        return result;
    }

    public static int getScreenWidthDp(Context context)
    {
        int result = 0;
        if (context != null && context.getResources() != null)
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null)
            {
                // Example: widthPixels 1080 at density 2.75 gives 392.7 + 0.5 = 393.2, truncated
                // to 393.
                result = Calculate.px2dip(context, displayMetrics.widthPixels);
            }
        }
        return result;
    }

    //==============================================================================================
//相关操作
//==============================================================================================
    public static class Calculate
    {
        public static int dip2px(Context context, float dpValue)
        {
            float scale = getDensity(context);
            if (scale > 0)
            {
                // Adding 0.5 before the int cast rounds positive results to the nearest integer;
                // for example, 10dp at density 2.75 is 27.5 + 0.5 = 28. Negative input is not
                // rounded symmetrically: -10dp gives (int)(-27.0) = -27.
                return (int) (dpValue * scale + 0.5f);
            }
            return 0;
        }

        /**
         * 根据手机的分辨率 px 转换为 dp
         */
        public static int px2dip(Context context, float pxValue)
        {
            float scale = getDensity(context);
            if (scale > 0)
            {
                // Example: 100px at density 2.625 is 38.1 + 0.5 = 38.6, which becomes 38.
                return (int) (pxValue / scale + 0.5f);
            }
            return 0;
        }

        //==============================================================================================
//区域相关
//==============================================================================================


        public static boolean checkViewVisibilityCoverage(View targetView, int rate, boolean needWindowFocus)
        {
            // rate is a percentage (0 to 100) of the view's full area that must be visible.
            if (targetView == null)
            {
                return false;
            }
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // The view itself must be VISIBLE and attached to a parent; the window-focus
            // requirement applies only when needWindowFocus is true.
            if (targetView.getVisibility() == View.VISIBLE && targetView.getParent() != null && (!needWindowFocus || targetView.hasWindowFocus()))
            {
                Rect rect = new Rect();
                // A false result means no part of the view is visible on screen.
                if (!targetView.getGlobalVisibleRect(rect))
                {
                    return false;
                }
                int measuredWidth = targetView.getWidth();
                int measuredHeight = targetView.getHeight();
                int area = measuredWidth * measuredHeight;
                int visibilityArea = rect.height() * rect.width();
                // Compares percentages by cross-multiplying, so no division is needed. Example: a
                // 200x100 view (area 20000) showing 200x60 (12000) with rate 50 gives 1200000 >=
                // 1000000, which is true. area > 0 rejects views that have not been laid out.
                if (area > 0 && visibilityArea * 100 >= area * rate)
                {
                    return true;
                }
            }
            return false;
        }

        public static boolean checkViewVisibilityCoverageStrict(View targetView, double rate)
        {
            // rate arrives as a percentage and is turned into a fraction here, so 50 becomes 0.5
            // for both helper checks.
            rate = rate / 100;
            if (targetView == null)
            {
                return false;
            }
            // Only the view's own visibility is checked here; invisible ancestors are skipped
            // later, in coverOverPercent.
            if (targetView.getVisibility() != View.VISIBLE)
            {
                return false;
            }

            Rect rect = new Rect();
            if (!targetView.getGlobalVisibleRect(rect))
            {
                return false;
            }
            int measuredWidth = targetView.getMeasuredWidth();
            int measuredHeight = targetView.getMeasuredHeight();
            int area = measuredWidth * measuredHeight;
            // The comparison is strict, so a view exactly at the rate fails.
            if (!rectAreaOverPercent(rect, area, rate))
            {
                return false;
            }
            // The view counts as visible only if no single overlapping sibling covers more than
            // the same fraction.
            if (coverOverPercent(targetView, rate))
            {
                return false;
            }
            return true;
        }

        private static boolean rectAreaOverPercent(Rect rect, int area, double percent)
        {
            double rectArea = rect.width() * rect.height();
            // Example: a visible rect of 100x50 over an area of 10000 gives 0.5, which fails for
            // rate 0.5. With area 0, the double division gives Infinity (or NaN if the rect is
            // also empty) instead of throwing.
            return (rectArea * 1d / (area * 1d)) > percent;
        }

        /**
         * At each level, only siblings with a higher child index than the current ancestor are
         * checked, because in default drawing order those are drawn on top of it.
         */
        private static boolean coverOverPercent(View visibleView, double percent)
        {
            View target = visibleView;
            while (true)
            {
                // stop at the root, whose parent is not a ViewGroup
                if (!(target.getParent() instanceof ViewGroup))
                {
                    break;
                }
                ViewGroup parent = (ViewGroup) target.getParent();
                // A hidden ancestor's siblings are not checked, but the walk still goes on upward.
                if (parent.getVisibility() != View.VISIBLE)
                {
                    target = parent;
                    continue;
                }
                int index = parent.indexOfChild(target);
                for (int brotherIndex = index + 1; brotherIndex < parent.getChildCount(); brotherIndex++)
                {
                    View brother = parent.getChildAt(brotherIndex);
                    if (brother.getVisibility() != View.VISIBLE)
                    {
                        continue;
                    }
                    Rect targetRect = new Rect();
                    // The rectangle is always taken from the original view, not from the current
                    // ancestor, so overlap is measured against what is actually shown.
                    visibleView.getGlobalVisibleRect(targetRect);
                    Rect brotherRect = new Rect();
                    brother.getGlobalVisibleRect(brotherRect);
                    boolean intersect = Rect.intersects(targetRect, brotherRect);
                    if (intersect)
                    {
                        // Overlap is the intersection of the two rectangles. Example: target
                        // (0,0,100,100) and sibling (50,50,150,150) overlap 50x50 = 2500, and
                        // 2500/10000 = 0.25.
                        int offsetRight = Math.min(targetRect.right, brotherRect.right);
                        int offsetLeft = Math.max(targetRect.left, brotherRect.left);
                        int offsetTop = Math.max(targetRect.top, brotherRect.top);
                        int offsetBottom = Math.min(targetRect.bottom, brotherRect.bottom);
                        int offsetWidth = offsetRight - offsetLeft;
                        int offsetHeight = offsetBottom - offsetTop;
                        // Each sibling is judged on its own; partial overlaps from several
                        // siblings are never added up.
                        double actual = (offsetWidth * offsetHeight * 1d)
                                / (visibleView.getMeasuredWidth() * visibleView.getMeasuredHeight() * 1d);
                        if (actual > percent)
                        {
                            return true;
                        }
                    }
                }
                target = parent;
            }
            return false;
        }

    }
}
