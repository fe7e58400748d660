/*
 * A pop-up activity that shows one NotificationEntity as a banner sliding down from the top.
 * startMyself packs the entity into an intent, and onCreate reads it back, sets the window flags
 * and builds the view through ViewBuilder. After a 2000 ms delay, onCreate slides the banner in
 * and schedules finish after the config's showTime. Every touch goes to a gesture detector first.
 * A left, right or upward fling longer than 50 px dismisses the banner, but flings in the first
 * 2000 ms are ignored.
 */
package com.yy.pushsvc.facknotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.R;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.PushLog;

public class NotificationActivity extends Activity {

    /**
     * Minimum fling travel, in pixels, along one axis.
     */
    private static final float FLIP_DISTANCE = 50;
    /**
     * Serves both as the wait before the banner is inserted and as the window during which flings
     * are ignored.
     */
    private static final long NOTIFICATION_SHOW_DELAY = 2000;
    /**
     * Captured when the activity is constructed, so later setFackConfig calls do not change an
     * activity that is already running.
     */
    private FakeNotificationConfig fackConfig;
    private static final String INTENT_ENTITY = "INTENT_ENTITY";

    private LinearLayout notification_view;
    private GestureDetector mDetector;
    private static final String TAG = "NotificationActivity";
    private long createTime = 0;
    private NotificationEntity entity;

    /**
     * A null entity starts nothing. FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a
     * non-Activity context.
     */
    public static void startMyself(final Context context, NotificationEntity entity) {
        if (entity == null) return;
        final Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_ENTITY, entity);
        context.startActivity(intent);
        PushLog.log(TAG, ",startActivity()");
    }

    public NotificationActivity() {
        fackConfig = FackManager.getInstance().getFackConfig();
    }

    //手势处理监听
    private void initDetector() {
        // Example: a fling with e1.x=300 and e2.x=200 travels 100 px, which is more than 50, so it
        // counts as a left fling and finishes the activity. Downward flings, short flings and
        // flings before createTime plus 2000 ms return false, so the event falls through to super.
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //fling:挥,抛
                // e1：第1个ACTION_DOWN MotionEvent
                // e2：最后一个ACTION_MOVE MotionEvent
                // velocityX：X轴上的移动速度，像素/秒
                // velocityY：Y轴上的移动速度，像素/秒
                if (System.currentTimeMillis() - createTime <= NOTIFICATION_SHOW_DELAY) return false;
                if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                    PushLog.log(TAG, ",向左滑...");
                    finish();
                    return true;
                }
                // 右滑
                if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                    PushLog.log(TAG, ",向右滑...");
                    finish();
                    return true;
                }
                // 上滑
                if (e1.getY() - e2.getY() > FLIP_DISTANCE) {
                    PushLog.log(TAG, ",向上滑...");
                    finish();
                    return true;
                }
                // Not consumed, so dispatchTouchEvent passes the event on normally.
                return false;
            }

        });
    }

    @SuppressWarnings("deprecation")
    private void hideNavigation() {
        // Hides the navigation bar in immersive mode by editing the window's attributes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
    }

    /**
     * Makes the status bar transparent; Window.setStatusBarColor requires API 21 or higher.
     */
    private void setStatusBarColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * In landscape this takes heightPixels, the smaller side, so the banner keeps its portrait
     * width. For example, 2340x1080 gives 1080.
     */
    private int getNotificationWidth() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics out = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(out);
        return FackManager.getInstance().isLandscape(this) ? out.heightPixels : out.widthPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushLog.log(TAG, ",onCreate()");
            // Start point for the fling block in the gesture listener.
            createTime = System.currentTimeMillis();
            entity = (NotificationEntity) getIntent().getSerializableExtra(INTENT_ENTITY);
            hideNavigation();
            setStatusBarColor();
            setContentView(R.layout.notification_act);
            notification_view = (LinearLayout) findViewById(R.id.notification_view);
            if (FackManager.getInstance().isLandscape(this)) {
                //判断当前是否横屏苹
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notification_view.getLayoutParams();
                params.width = getNotificationWidth();
                notification_view.setLayoutParams(params);
            }
            // Picks a black or white background to match the system notification bar style.
            boolean is_dark = new NoficationBar().isDarkNotificationBar(this);
            notification_view.setBackgroundColor(is_dark ? 0xff000000 : 0xffffffff);
            // If ViewBuilder returns null, the activity finishes at once and no show is reported.
            final View view = ViewBuilder.getNotificationView(entity, notification_view, this);
            if (view == null) {
                PushLog.log(TAG, ",view=null");
                finish();
            } else {
                // Runs after 2000 ms. The isFinishing check skips insertion if a fling or error
                // has already closed the activity. The second timer then closes it showTime ms
                // later.
                notification_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isFinishing() && notification_view != null) {
                                topMoveToViewLocation(notification_view, 300);
                                notification_view.addView(view);
                                notification_view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing())
                                            finish();
                                    }
                                }, fackConfig.getShowTime());
                                PushLog.log(TAG, ",showTime=" + fackConfig.getShowTime());
                            }
                        } catch (Throwable e) {
                            PushLog.log(TAG, ".erro= " + e.toString());
                        }
                    }
                }, NOTIFICATION_SHOW_DELAY);
                // Reported at creation, before the banner actually appears after the delay.
                reportShow(entity.msgId, entity.pushId, entity.channelType);
            }
            // Set up last; until it is, dispatchTouchEvent's null check sends touches straight to
            // super.
            initDetector();
        } catch (Throwable e) {
            // Any setup failure closes the activity instead of leaving a blank window.
            finish();
            PushLog.log(TAG, ",onCreate(),erro=" + e.toString());
        }
    }

    private void reportShow(long msgId, String pushId, String channelType) {
        Property property = new Property();
        property.putString("msgid", msgId + "");
        property.putString("pushid", pushId + "");
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationShow", channelType, property);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.log(TAG, ",onDestroy");
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish; it applies the exit animation with no enter animation, which
        // covers every close path (fling, timer, click).
        overridePendingTransition(0, R.anim.notification_finish_exit);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A gesture the detector consumes is not passed on to the child views.
            if (mDetector != null && mDetector.onTouchEvent(ev))
                return true;
        } catch (Throwable e) {
            PushLog.log(TAG, ".erro= " + e.toString());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Slides the view from one of its own heights above its place down to its place over duration
     * ms. The caller passes 300.
     */
    public void topMoveToViewLocation(View mView, long duration) {
        mView.setVisibility(View.VISIBLE);
        Animation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(duration);
        mView.clearAnimation();
        mView.setAnimation(mHiddenAction);
    }


}
