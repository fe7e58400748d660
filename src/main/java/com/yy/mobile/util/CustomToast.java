/*
 * Shows a long-duration toast with an inflated custom layout holding a title, an icon and body
 * text, using the app context from BasicConfig. It returns without showing anything when all three
 * inputs are empty or null, or when there is no app context.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.companion.base.R;
import com.yy.mobile.config.BasicConfig;

public class CustomToast {

	public static void showCustomToast(String title,Drawable drawable,String content) {
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && drawable == null){
			return;
		}
		Context mContext = BasicConfig.getInstance().getAppContext();
		if(mContext == null){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.b, null);
		TextView toast_title = layout.findViewById(R.id.m);
		ImageView toast_icon = layout.findViewById(R.id.g);
		TextView toast_text = layout.findViewById(R.id.s);
		// Empty text is set to "" so the field shows blank rather than the layout's default text.
		if(!TextUtils.isEmpty(title)){
			toast_title.setText(title);
		}else {
			toast_title.setText("");
		}
		if(!TextUtils.isEmpty(content)){
			toast_text.setText(content);
		}else {
			toast_text.setText("");
		}
		// A null drawable hides the icon with GONE, so it takes no space in the layout.
		if(drawable != null){
			toast_icon.setImageDrawable(drawable);
		}else {
			toast_icon.setVisibility(View.GONE);
		}
		Toast toast = new Toast(mContext);
		// Anchored at the bottom and raised by 100 dp, which DensityUtil converts to pixels for
		// the current screen.
		toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(100));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
