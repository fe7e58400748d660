/*
 * Builds the view for an in-app notification from a NotificationEntity. When pushModel is empty it
 * fills a default layout with title, description, a default image and a click handler. Otherwise
 * YYPushCustomViewUtil turns the payload's "yycustompushdata" template into a view and then loads
 * its images. The two-argument overload inflates the notification_act layout and passes its
 * notification_view container to the three-argument version. Both return null when no view could
 * be built.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pushsvc.R;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class ViewBuilder {

	private static final String TAG = "ViewBuilder";
	
	/**
	 * Only the default layout gets this listener. Template views are built by
	 * YYPushCustomViewUtil.
	 */
	private static void defaultClick(View view, NotificationEntity notificationEntity, Context context)
	{
		view.setOnClickListener(new ScreenClickListener(context, 3, notificationEntity));
	}
	
	
	public static View getNotificationView(NotificationEntity notificationEntity,
			LinearLayout notification_view, Context context) {

		// A fresh helper is made on each call. Its container is set before init and parse so the
		// template view can be built against it.
		YYPushCustomViewUtil newCustomViewManager = new YYPushCustomViewUtil();  
		newCustomViewManager.notification_view = notification_view;

		View customView = null;
		try {
			// The payload is parsed before the branch, so a missing or malformed payload throws
			// into the catch and returns null even for the default layout.
			JSONObject payload = new JSONObject(
					notificationEntity.payload);
			
			if (TextUtils.isEmpty(notificationEntity.pushModel)) {
				String title = notificationEntity.title;
				String msg = notificationEntity.desc;

				// Inflated with attachToRoot false: the container supplies layout params, but the
				// caller is responsible for attaching the view.
				customView = LayoutInflater.from(context).inflate(
						R.layout.view_notification_default, notification_view, false);

				ImageView iv_head = (ImageView) customView.findViewById(R.id.iv_head);
				iv_head.setImageResource(TemplateManager.getInstance().getDefaultBigImgId());
				TextView tv_title = (TextView) customView.findViewById(R.id.tv_title);
				tv_title.setText(title);
				TextView tv_content = (TextView) customView.findViewById(R.id.tv_content);
				tv_content.setText(msg);
				
				// Text is switched to white when the system notification bar is dark, so it stays
				// readable.
				boolean isDarkMode = new NoficationBar().isDarkNotificationBar(context);
				if(isDarkMode)//深色通知栏模式
				{
					tv_title.setTextColor(Color.WHITE);
					tv_content.setTextColor(Color.WHITE);
				}
				
				//添加点击处理事件
				defaultClick(customView, notificationEntity, context);
				return customView;
			}
			else {
				// A payload without "pushId" passes an empty string rather than failing.
				String pushId = payload.has("pushId") ? payload.getString("pushId") : "";
				newCustomViewManager.init(pushId, notificationEntity.channelType, false,
						TemplateManager.getInstance().getIImgFailCallback());
				// getJSONObject throws if "yycustompushdata" is missing; that lands in the catch
				// and the method returns null.
				ViewEntity viewEntity = newCustomViewManager.parsePushCustomContent(context, payload, notificationEntity.pushModel,
						payload.getJSONObject("yycustompushdata"), false, notificationEntity.notificationId, notificationEntity.msgId, notificationEntity.pushType);
				
				if(viewEntity!=null && viewEntity.mView != null){
					customView = viewEntity.mView;
				}
				else{
					customView = null;
				}

				// Images are fetched and the view shown only when parsing produced a view, keyed
				// by the entity's notificationId.
				if(customView != null) {
					newCustomViewManager.handlePushImagesAndShow(context, null,
							notificationEntity.notificationId);
				}
			}
			
		} catch (Throwable e) {
			PushLog.log(TAG,"," + "showNotification(),erro=" + e.toString());
		}

		// Null on any exception or when the template produced no view.
		return customView;
	}
	/**
	 * The container passed on is the notification_view child of a newly inflated notification_act
	 * layout.
	 */
	@SuppressWarnings("deprecation")
	public static View getNotificationView(NotificationEntity notificationEntity, Context context)
	{
		View view = View.inflate(context, R.layout.notification_act, null);
		LinearLayout llNotificationExtra = (LinearLayout) view.findViewById(R.id.notification_view);

		return getNotificationView(notificationEntity, llNotificationExtra, context);
	}
}
