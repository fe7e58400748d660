/*
 * Picks and loads the image for a face index into an image view. A positive index other than 999
 * selects a built-in face. Group faces other than 998 load by the key "group_sys_<index>" through
 * ImageUtil, and other faces load a URL formatted from a string resource with the index; any other
 * index uses the caller's URL. loadFaceImage goes through ImageLoader into a RecycleImageView, and
 * loadFaceBitmap goes through Glide as a bitmap into any ImageView; both use R.drawable.K0 on
 * failure.
 */
package com.yy.mobile.framework.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.framework.imageloader.ImageUtil;
import com.yy.mobile.util.log.MLog;

public class FaceHelperFactory {

    /**
     * Index 5, for example, returns the string resource formatted with 5; 0, negatives and 999
     * return name unchanged.
     */
    public static String getFaceName(String name, int faceIndex) {
        if (faceIndex != 999 && faceIndex > 0) {
            String faceUrl = BasicConfig.getInstance().getAppContext().getString(R.string.O, faceIndex);
            return faceUrl;
        } else {
            return name;
        }
    }

    public static void loadFaceImage(String imageUrl, int faceIndex, FaceType type, RecycleImageView imageView, ImageConfig imageConfig, int bgResId) {
        if (faceIndex == 999 || faceIndex <= 0) {
            MLog.isDebugMode();
            ImageLoader.loadImage(imageView, imageUrl, bgResId, R.drawable.K0);
            return;
        }
        // type is read only on this path, and a null type throws NullPointerException from the
        // switch.
        switch (type) {
            case GroupFace:
                // For group faces, 998 also falls back to the caller's URL.
                if (faceIndex == 998) {
                    MLog.isDebugMode();
                    ImageLoader.loadImage(imageView, imageUrl, bgResId, R.drawable.K0);
                } else {
                    String key = "group_sys_" + faceIndex;
                    ImageUtil.loadRecycleImageByKey(key, imageView, imageConfig, R.drawable.K0);
                }
                break;
            case FriendFace:
            default:
                // FriendFace and any other type build the URL from the same resource as
                // getFaceName.
                String faceUrl = BasicConfig.getInstance().getAppContext().getString(R.string.O, faceIndex);
                ImageLoader.loadImage(imageView, faceUrl, bgResId, R.drawable.K0);
        }
    }

    public static void loadFaceBitmap(String imageUrl, int faceIndex, FaceType type, ImageView imageView, ImageConfig imageConfig, int bgResId) {
        if (faceIndex == 999 || faceIndex <= 0) {
            MLog.isDebugMode();

            // bgResId is shown while loading and R.drawable.K0 if the load fails.
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(imageUrl)
                    .apply(new RequestOptions().error(R.drawable.K0).placeholder(bgResId))
                    .into(imageView);
            return;
        }
        switch (type) {
            case GroupFace:
                if (faceIndex == 998) {
                    MLog.isDebugMode();
                    Glide.with(imageView.getContext())
                            .asBitmap()
                            .load(imageUrl)
                            .apply(new RequestOptions().error(R.drawable.K0).placeholder(bgResId))
                            .into(imageView);
                } else {
                    String key = "group_sys_" + faceIndex;
                    ImageUtil.loadImageByKey(key, imageView, imageConfig, R.drawable.K0);
                }
                break;
            case FriendFace:
            default:
                String faceUrl = BasicConfig.getInstance().getAppContext().getString(R.string.O, faceIndex);
                Glide.with(imageView.getContext())
                        .asBitmap()
                        .load(faceUrl)
                        .apply(new RequestOptions().error(R.drawable.K0).placeholder(bgResId))
                        .into(imageView);
        }
    }

    public static enum FaceType {
        FriendFace,
        GroupFace
    }
}
