/*
 * Derives identifiers for a view: the name of the page hosting it, and a slash-separated path from
 * the root down to the view with the view's position at each level. getPageName tries the context
 * itself, then its base context, then the top running task. getViewPath climbs the parents and
 * asks list-like containers for an adapter or page position instead of a plain child index.
 */
package satellite.yy.com.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.appupdatelib.utils.CommonUtils2;

import java.util.List;

import satellite.yy.log.SLog;

public class AutoUtil {

    /*
     * 获取view所属的Activity
     */
    private static Activity getActivity(Context context) {
        // Only one wrapper level is unwrapped, so an Activity nested deeper inside wrappers yields
        // null and sends the caller to the task fallback.
        Context baseContext = ((ContextWrapper) context).getBaseContext();
        if (baseContext instanceof Activity) {
            return (Activity) baseContext;
        }
        return null;
    }

    /*
     * 获取view所在的 Activity 名称
     */
    public static String getPageName(View v) {
        Context context = v.getContext();
        // A context that is neither an Activity nor a wrapper keeps this empty string, while the
        // task fallback may return null.
        String pageName = "";
        if (context instanceof Activity) {
            pageName = context.getClass().getCanonicalName();
        } else if (context instanceof ContextWrapper) {
            Activity activity = getActivity(context);
            if (activity != null) {
                pageName = activity.getClass().getCanonicalName();
            } else {
                // 用这种方式获取的值是 getShortClassName()
                pageName = getTopActivityName(context);
            }
        }
        return pageName;
    }

    /**
     *  获取view的从根节点到自身的路径展开
     * @param view
     * @return
     */
    public static String getViewPath(View view) {
        StringBuilder viewPath = new StringBuilder();
        String className = view.getClass().getSimpleName();
        int itemIndex;
        // The loop stops at the root view, whose parent is not a View, so the root is labelled
        // without an index.
        while (view != null && view.getParent() instanceof View) {
            view.getId();

            if (view.getParent() instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView)view.getParent();
                // RecyclerView and AdapterView report the adapter position, so a recycled row maps
                // to its data item rather than to its on-screen slot.
                itemIndex = rv.getChildAdapterPosition(view);
            } else if (view.getParent() instanceof AdapterView<?>) {
                AdapterView<?> adapterView = (AdapterView<?>)view.getParent();
                itemIndex = adapterView.getPositionForView(view);
            } else if (view.getParent() instanceof ViewPager) {
                ViewPager viewPager = (ViewPager) view.getParent();
                // For a ViewPager the current page is used, whichever page the view is actually
                // on.
                itemIndex = viewPager.getCurrentItem();
            } else if (view.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                itemIndex = viewGroup.indexOfChild(view);
            } else {
                itemIndex = 0;
            }

            // Segments are prepended, so the text builds right to left: a TextView at index 2 in a
            // LinearLayout at index 0 under a root FrameLayout ends as
            // "FrameLayout/LinearLayout[0]/TextView[2]".
            viewPath.insert(0, ']');

            viewPath.insert(0, itemIndex);
            viewPath.insert(0, '[');
            viewPath.insert(0, className);
            view = (ViewGroup) view.getParent();
            if (view != null) {
                // The parent's name is read now so that the next pass, or the final root prepend
                // below, labels that level.
                className = view.getClass().getSimpleName();
            }
            viewPath.insert(0, '/');
        }
        viewPath.insert(0, className);
        return viewPath.toString();
    }

    /*
     *  获取 resource id 对应名字
     */
    private static String getResourceIdName(Context ctx, int id) {
        String idName = "";
        try {
            idName = ctx.getResources().getResourceEntryName(id);
            // On success the name gets a "#" prefix; on failure the empty string is returned.
            idName = "#" + idName;
        } catch (Exception e) {
            SLog.error("AutoUtil", CommonUtils2.concatWithException("getResourceId e ", e));
        }
        return idName;
    }

    /*
     * 获取不到时返回 null
     */
    private static String getTopActivityName(Context context){
        ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) activityManager)
                .getRunningTasks(1);
        String topActivityName = null;
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
           // getShortClassName drops the package prefix when it matches the task's package, so
           // this value differs in form from the canonical names used above.
           topActivityName = runningTaskInfos.get(0).topActivity.getShortClassName();
        }
        return topActivityName;
    }
}
