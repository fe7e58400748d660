/*
 * Base fragment for home-page tabs that shows page states by swapping a child status fragment
 * (loading, no data, reload, network error, no mobile live) into the view with id status_container
 * inside its own view. Each one is added with STATUS_FRAGMENT_TAG, which lets hideStatus remove it
 * and lets onViewStateRestored re-attach its retry listener. Errors and loading at the bottom of a
 * list go instead through the StatusLayout that directly wraps the loading_more view. Retry
 * actions come from getLoadListener, getNoMobileLiveDataListener and getLoadMoreListener, which
 * return null unless a subclass overrides them. The activity context is cached in onCreate and
 * cleared in onDestroy, and getContext, toasts, tip lookups and the network check all read that
 * cached value.
 */
package com.yy.mobile.framework.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.mobile.framework.R;
import com.yy.mobile.framework.mvp.MvpPresenter;
import com.yy.mobile.framework.mvp.MvpView;
import com.yy.mobile.framework.ui.common.AbsStatusFragment;
import com.yy.mobile.framework.ui.common.IStatusFragment;
import com.yy.mobile.framework.ui.common.LoadingFragment;
import com.yy.mobile.framework.ui.common.NetworkErrorFragment;
import com.yy.mobile.framework.ui.common.NoDataFragment;
import com.yy.mobile.framework.ui.common.NoDataFragmentWithBtn;
import com.yy.mobile.framework.ui.common.NoMobileLiveFragment;
import com.yy.mobile.framework.ui.common.ReloadFragment;
import com.yy.mobile.framework.ui.widget.StatusLayout;
import com.yy.mobile.framework.ui.widget.pager.IPagerPosition;
import com.yy.mobile.toast.Toast;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.log.MLog;

/**
 * 首页用Fragment parent类，用于规范的。
 */
public class BaseHomePageLinkFragment <P extends MvpPresenter<V>,V extends MvpView> extends BaseFragment<P,V> implements IDataStatus,IPagerPosition {
    /**
     * Log tag used by every log line in this class, including the lifecycle traces.
     */
    private static final String TAG = "BaseLinkFragment";
    /**
     * Every status fragment is committed with this tag into the status container, so a later
     * replace() swaps out the previous one. This tag is what hideStatus and onViewStateRestored
     * search for.
     */
    public static final String STATUS_FRAGMENT_TAG = "STATUS_TAG";

    /**
     * Cached from getActivity() in onCreate and nulled in onDestroy. Because getContext returns
     * this field, it yields null before onCreate and after onDestroy even if the fragment is still
     * attached.
     */
    private Context context;
    /**
     * The most recent toast shown through toast(); onPause cancels only this one.
     */
    private Toast currentToast;
    /**
     * Bound to the main looper. onDestroy clears all of its pending callbacks and messages, so
     * posted work does not run after the fragment is destroyed.
     */
    private SafeDispatchHandler handler = new SafeDispatchHandler(Looper.getMainLooper());
    /**
     * Set to true by onSelected and to false by onUnSelected; the position argument is not stored.
     */
    public boolean selected = false;

    /**
     * 判断当前Activity的有效性
     *
     * @return true:有效,false:非有效
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        // Activity.isDestroyed needs API 17, which is why the method carries the TargetApi
        // annotation. A missing, finishing or destroyed activity all count as invalid.
        if (getActivity() == null) return false;
        if (getActivity().isFinishing()) return false;
        return !getActivity().isDestroyed();
    }

    /**
     * 判断网络是否有效
     *
     * @return true:有效,false:网络无效
     */
    public boolean checkNetToast() {
        // The network result is returned whether or not a toast is shown. The tip appears only
        // when the activity is valid, the network is down and the cached context is set.
        boolean available = isNetworkAvailable();
        if (checkActivityValid() && !available && getContext() != null) {
            Toast.makeText(getContext(), R.string.network_unavailable_tip, 0).show();
        }
        return available;
    }

    public <T> T findChildFragmentById(int id, Class<T> clazz) {
        // The class argument only fixes T for the compiler. The cast is unchecked, so a fragment
        // of another type surfaces only where the caller uses the result.
        T fragment = (T) getChildFragmentManager().findFragmentById(id);
        return fragment;
    }

    public <T> T findFragmentById(int id, Class<T> clazz) {
        // Searches the host activity's fragment manager rather than this fragment's children, so
        // getActivity() must be non-null here.
        T fragment = (T) getActivity().getSupportFragmentManager().findFragmentById(id);
        return fragment;
    }

    public <T> T findFragmentByTag(String tag, Class<T> clazz) {
        T fragment = (T) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    @Override
    public void setPosition(int position) {

    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void showLoading() {
        showLoading(0, 0);
    }

    @Override
    public void showPageLoading() {
        // Page loading targets the load-more footer, not the status container. The layout must
        // place loading_more directly inside a StatusLayout, or the cast below fails.
        if (!checkActivityValid()) return;
        if (getView() == null) {
            MLog.logError(TAG,"devuser, showReload view is NULL");
            return;
        }
        View moreView = getView().findViewById(R.id.loading_more);
        if (moreView == null) {
            MLog.logError(TAG,"devuser, showReload more is NULL");
            return;
        }
        StatusLayout statusLayout = (StatusLayout)moreView.getParent();
        statusLayout.showLoading();
    }

    @Override
    public void showLoading(View contentView) {
        showLoading(contentView, 0, 0);
    }

    @Override
    public void showLoading(int resId, int tipId) {
        showLoading(getView(), resId, tipId);
    }

    @Override
    public void showLoading(View contentView, int resId, int tipId) {
        if (!checkActivityValid()) return;

        // Callers that pass getView() before onCreateView or after onDestroyView land here and do
        // nothing.
        if (contentView == null) return;

        View container = contentView.findViewById(R.id.status_container);
        // A missing container, or one without a positive id (View.NO_ID is -1), makes the call a
        // silent no-op because replace() needs a real container id.
        if (container == null || container.getId() <= 0) return;

        LoadingFragment loadingFragment = LoadingFragment.createWithTip(resId, tipId);

        // commitAllowingStateLoss lets a status change happen after state has been saved without
        // throwing. The status may then be lost on restore.
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), loadingFragment, STATUS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showNoData() {
        showNoData(0, 0);
    }

    @Override
    public void showNoData(int resId, CharSequence tip) {
        showNoData(getView(), resId, tip);
    }

    @Override
    public void showNoData(View contentView, int resId, CharSequence tip) {
        if (!checkActivityValid()) return;

        if (contentView == null) {
            MLog.logError(TAG,"devuser, showNoData view is NULL");
            return;
        }

        View container = contentView.findViewById(R.id.status_container);
        if (container == null || container.getId() <=0) {
            MLog.logError(TAG,"devuser, had not set layout id ");
            return;
        }

        AbsStatusFragment noDataFragment = NoDataFragment.newInstance(resId, tip);
        // The no-data screen's retry action is whatever getLoadListener returns, which is null
        // unless overridden.
        noDataFragment.setRetryListener(getLoadListener());
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), noDataFragment, STATUS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showNoData(int resId, int tipId) {
        showNoData(getView(), resId, tipId);
    }

    @Override
    public void showNoData(View contentView, int resId, int tipId) {
        // Example: showNoData() goes to showNoData(0, 0), then to showNoData(getView(), 0, 0);
        // because tipId is 0, the tip becomes "". A positive id is resolved through the cached
        // context, so it must be called between onCreate and onDestroy.
        if (tipId <= 0) {
            showNoData(contentView, resId, "");
        } else {
            showNoData(contentView, resId, context.getString(tipId));
        }
    }

    @Override
    public void showNoData(View contentView, int resId, CharSequence tip, View.OnClickListener retryListener) {
        if (!checkActivityValid()) return;

        if (contentView == null) {
            MLog.logError(TAG,"devuser, showNoData view is NULL");
            return;
        }

        View container = contentView.findViewById(R.id.status_container);
        if (container == null || container.getId() <=0) {
            MLog.logError(TAG,"devuser, had not set layout id ");
            return;
        }

        AbsStatusFragment noDataFragment = NoDataFragment.newInstance(resId, tip);
        // An explicit listener wins, and null falls back to getLoadListener().
        noDataFragment.setRetryListener(retryListener == null? getLoadListener() : retryListener);
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), noDataFragment, STATUS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showNoDataWithBtn(int resId, String tip, String buttonName, View.OnClickListener buttonClickListener) {
        if (!checkActivityValid()) return;

        if (getView() == null) {
            MLog.logError(TAG,"showNoDataWithBtn view is NULL");
            return;
        }

        View container = getView().findViewById(R.id.status_container);
        // Unlike the other no-data paths, this one takes its button listener only from the caller
        // and has no fallback to getLoadListener.
        if (container != null && container.getId() > 0) {
            NoDataFragmentWithBtn noDataFragment = NoDataFragmentWithBtn.newInstance(resId, tip);
            noDataFragment.setButton(buttonName, buttonClickListener);

            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), noDataFragment, STATUS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else {
            MLog.logError(TAG,"had not set layout id ");
        }
    }

    @Override
    public void showReload() {
        showReload(0, 0);
    }

    @Override
    public void showReload(int resId, int tipId) {
        showReload(getView(), resId, tipId);
    }

    @Override
    public void showReload(View contentView, int resId, int tipId) {
        if (!checkActivityValid()) return;

        if (contentView == null) {
            MLog.logError(TAG,"devuser, showReload view is NULL");
            return;
        }

        View container = contentView.findViewById(R.id.status_container);
        if (container == null || container.getId() <=0) {
            MLog.logError(TAG,"devuser, had not set layout id ");
            return;

        }

        // The tip id goes to ReloadFragment unresolved, and the retry action is getLoadListener().
        AbsStatusFragment reloadFragment = ReloadFragment.newInstance(resId, tipId);
        reloadFragment.setRetryListener(getLoadListener());
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), reloadFragment, STATUS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showPageError(int tipId) {
        showPageError(getView(), tipId);
    }

    /**
     * 显示页面底部加载时出错时。
     *
     * @param contentView 加载更多控件的根View
     * @param tipId       提示信息的资源ID
     */
    @Override
    public void showPageError(View contentView, int tipId) {
        if (!checkActivityValid()) return;

        if (contentView == null) {
            MLog.logError(TAG,"devuser, showReload view is NULL");
            return;
        }
        // Like showPageLoading, this requires loading_more to sit directly inside a StatusLayout.
        View moreView = contentView.findViewById(R.id.loading_more);
        if (moreView == null) {
            MLog.logError(TAG,"devuser, showReload more is NULL");
           return;
        }
        StatusLayout statusLayout = (StatusLayout)moreView.getParent();
        // Footer errors retry through getLoadMoreListener, kept separate from the full-page
        // getLoadListener.
        statusLayout.showError(tipId, getLoadMoreListener());

    }

    @Override
    public void showNetworkErr() {
        if (!checkActivityValid()) return;

        if (getView() == null) {
            MLog.logError(TAG,"devuser, showNetworkErr view is NULL");
            return;
        }

        View container = getView().findViewById(R.id.status_container);
        if(container != null && container.getId() > 0){
            // The network error screen shares the full-page retry listener.
            AbsStatusFragment errorFragment = NetworkErrorFragment.newInstance();
            errorFragment.setRetryListener(getLoadListener());
            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), errorFragment, STATUS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else {
            MLog.logError(TAG,"devuser, had not set layout id ");
        }
    }

    @Override
    public void showNoMobileLiveData() {
        if (!checkActivityValid()) return;

        if (getView() == null) {
            MLog.logError(TAG,"devuser, showNoMobileLiveData view is NULL");
            return;
        }

        View container = getView().findViewById(R.id.status_container);
        if(container != null && container.getId() > 0){
            AbsStatusFragment mblFragment = NoMobileLiveFragment.newInstance();
            // This is the only status screen wired to getNoMobileLiveDataListener;
            // onViewStateRestored mirrors this choice.
            mblFragment.setRetryListener(getNoMobileLiveDataListener());
            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), mblFragment, STATUS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else {
            MLog.logError(TAG,"devuser, had not set layout id ");
        }
    }

    @Override
    public void hideStatus() {
        // getChildFragmentManager() throws IllegalStateException when the fragment is not
        // attached. That case is logged instead of crashing.
        try {
            // Only the fragment under STATUS_FRAGMENT_TAG is removed; the loading_more footer
            // state is untouched.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(STATUS_FRAGMENT_TAG);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } else {
                MLog.isDebugMode();
            }
        } catch (IllegalStateException e) {
            MLog.logError(TAG,"devuser, status fragment has not been attached yet");
        }
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return null;
    }

    @Override
    public View.OnClickListener getNoMobileLiveDataListener() {
        return null;
    }

    @Override
    public View.OnClickListener getLoadMoreListener() {
        return null;
    }

    @Override
    public void onPageScrollComplete(int position) {

    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Reads the cached context, so the result depends on the lifecycle window described for
        // the context field.
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onCreate", this.getClass().getSimpleName(), hashCode());
        // The context is cached before ARouter injection. ARouter.inject fills this fragment's
        // @Autowired fields from its arguments.
        this.context = getActivity();
        ARouter.getInstance().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onCreateView", this.getClass().getSimpleName(), hashCode());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onViewCreated", this.getClass().getSimpleName(), hashCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onPause", this.getClass().getSimpleName(), hashCode());
        // Cancels the last toast so it does not stay on screen after the fragment leaves the
        // foreground.
        if (currentToast != null)
            currentToast.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onResume", this.getClass().getSimpleName(), hashCode());
    }

    /**
     * 被选中时回调
     */
    @Override
    public void onSelected(int position) {
        // The flag is updated before the no-arg base callback runs.
        selected = true;
        super.onSelected();
    }

    /**
     * 未被选中时回调
     */
    @Override
    public void onUnSelected(int position) {
        selected = false;
        super.onUnSelected();
    }

    @Override
    public void onStop() {
        super.onStop();
        MLog.logPrintFormat(TAG, "fragment(%s,id:%s) onStop", this.getClass().getSimpleName(), hashCode());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every callback and message queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        // Dropping the activity reference makes getContext() return null from here on.
        if (context != null) {
            context = null;
        }
        MLog.logPrintFormat(TAG, "fragment(%s) onDestroy", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void toast(int resId) {
        toast(resId, 0);
    }

    public void toast(int resId, int duration) {
        // Toasts are shown only while the fragment is resumed; otherwise the call is ignored.
        if (isResumed()) {
            // The context is checked only when no toast has been created yet. Later calls build a
            // fresh toast without checking it again, and replace the reference that onPause
            // cancels.
            if (currentToast == null) {
                if (getContext() != null)
                    currentToast = Toast.makeText(getContext(), resId, duration);
                else
                    return;
            } else
                currentToast = Toast.makeText(getContext(), resId, duration);
            currentToast.show();
        }
    }

    public void toast(String resId) {
        toast(resId, 0);
    }

    public void toast(String resId, int duration) {
        // Same flow as the int overload, but the message text is passed in directly.
        if (isResumed()) {
            if (currentToast == null) {
                if (getContext() != null)
                    currentToast = Toast.makeText(getContext(), resId, duration);
                else
                    return;
            } else
                currentToast = Toast.makeText(getContext(), resId, duration);
            currentToast.show();
        }
    }

    /**
     * Fragment可见状态改变
     * hidden为true时，fragment不可见
     * hidden为false时，fragment可见
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MLog.isDebugMode();

    }

    /**
     * 在页面ViewState 还原时调用此方法
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After recreation the framework restores the tagged status fragment, but not its click
        // listeners, so they are set again here.
        if(savedInstanceState != null) {//恢复时，重新设置statusFragment的监听
            Fragment fragment = getChildFragmentManager().findFragmentByTag(STATUS_FRAGMENT_TAG);
            // NoMobileLiveFragment is tested before the general IStatusFragment branch, so it gets
            // getNoMobileLiveDataListener rather than the load listener.
            if(fragment != null && fragment instanceof NoMobileLiveFragment) {
                ((NoMobileLiveFragment) fragment).setRetryListener(getNoMobileLiveDataListener());
            } else if(fragment != null && fragment instanceof IStatusFragment) {
                MLog.isDebugMode();
                ((IStatusFragment)fragment).setRetryListener(getLoadListener());
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
    }
}
