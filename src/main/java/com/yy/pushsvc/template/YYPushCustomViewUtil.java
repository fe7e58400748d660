/*
 * Turns a push's skin data into a view: a title, a text and the app's default big image on the
 * default notification layout. When notification_view is set, it inflates a plain in-app View.
 * Otherwise it builds a RemoteViews whose title opens the push's click intent. init must run
 * first, because pushId, channelType and isEnable all come from it. handlePushImagesAndShow then
 * posts the built notification.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.IImgFailCallback;
import com.yy.pushsvc.R;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the view of a push template from its skin data: title and text over the app's image, as a
 * notification's remote view, or as an in-app view when a container is set (fake notification).
 */
public class YYPushCustomViewUtil {
    private static final String TAG = "YYPushCustomViewUtil";

    /**
     * Set by the caller from outside. Non-null switches parsePushCustomContent to the in-app View
     * path.
     */
    public LinearLayout notification_view;
    private String pushId;
    private String channelType;
    private boolean isEnable;
    private IImgFailCallback imgFailCallback;

    /**
     * Keeps only pushId, channelType, isEnable and the image callback; report and the skin and
     * service types are dropped.
     */
    public void init(String pushId, JSONObject report, String skinType, String largeSkinType, String serviceType,
                     String channelType, boolean isEnable, IImgFailCallback imgFailCallback) {
        init(pushId, channelType, isEnable, imgFailCallback);
    }

    public void init(String pushId, String channelType, boolean isEnable, IImgFailCallback imgFailCallback) {
        this.pushId = pushId;
        this.channelType = channelType;
        this.isEnable = isEnable;
        this.imgFailCallback = imgFailCallback;
    }

    /** Null when the skin data has neither a title nor a text. */
    public ViewEntity parsePushCustomContent(Context context, JSONObject payload, String skin, JSONObject data, boolean isLarge,
                                             int notificationId, long msgId, int transType) throws JSONException {
        // A "title" key in data wins, even when it holds an empty string; the payload's key is
        // only the fallback when data lacks the key. Example: data {"desc":"x"} with no payload
        // title gives title "" and text "x", so a view is still built.
        String title = data.optString("title", payload.optString(TemplateManager.PUSH_NOTIFICATION_TITLE2));
        String text = data.optString("desc", payload.optString(TemplateManager.PUSH_NOTIFICATION_DESC2));
        if (title.isEmpty() && text.isEmpty()) {
            PushLog.log(TAG, "- parsePushCustomContent: no content, skin=" + skin + ", pushId=" + pushId);
            return null;
        }
        ViewEntity entity = new ViewEntity();
        // The same default big image is used for every skin.
        int image = TemplateManager.getInstance().getDefaultBigImgId();
        if (notification_view != null) {
            // The parent only supplies layout params; attachToRoot is false, so the caller must
            // add the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.view_notification_default, notification_view, false);
            ((ImageView) view.findViewById(R.id.iv_head)).setImageResource(image);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_content)).setText(text);
            entity.mView = view;
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_notification_default);
            views.setImageViewResource(R.id.iv_head, image);
            views.setTextViewText(R.id.tv_title, title);
            views.setTextViewText(R.id.tv_content, text);
            // The whole payload goes into the click intent as a string, and skin is passed for two
            // of its arguments.
            Intent click = ClickIntentUtil.getClickIntent(context, payload.toString(), "", "", pushId, null, skin, skin,
                    notificationId, msgId, transType, "", channelType);
            // Only the title view is clickable. notificationId is the request code, so each
            // notification keeps its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras
            // of an earlier intent that has the same id.
            views.setOnClickPendingIntent(R.id.tv_title, PendingIntent.getActivity(context, notificationId, click,
                    CommonHelper.adapterPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
            entity.mRemoteView = views;
        }
        return entity;
    }

    /** The plain template has no images to wait for, so the notification shows at once. */
    public void handlePushImagesAndShow(Context context, Notification notification, int notificationId) {
        // Nothing is posted when isEnable is false or the notification is null. Posting again with
        // the same id replaces the notification already shown.
        if (notification != null && isEnable) {
            NotificationManagerCompat.from(context).notify(notificationId, notification);
        }
    }
}
