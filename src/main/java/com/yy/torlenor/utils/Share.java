/*
 * Collects helpers that pass media or text to other apps' share flows: the Facebook share dialog,
 * Snap Creative Kit, TweetComposer, and ACTION_SEND intents aimed at specific packages. Media is
 * read from fixed file names in either the external cache directory or the root of external
 * storage. When a required file is missing, the helper logs it and stops. One Facebook
 * CallbackManager is shared by all calls, and its callbacks only fire if the host activity
 * forwards results to handleActivityResult.
 */
package com.yy.torlenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.snapchat.kit.sdk.SnapCreative;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitCompletionCallback;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitSendError;
import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;
import com.snapchat.kit.sdk.creative.media.SnapPhotoFile;
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.yy.mobile.framework.revenuesdk.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.List;

public enum Share {
    instance;

    private String TAG = "Share";

    // 图片和视频 进行媒体分享
    //图片以及视频需要押放到手机内存中
    private String url = "https://unsplash.com/photos/a-woman-with-a-hat-standing-on-the-side-of-a-road-oQ8S30Ftq2g";
    private String videoUrl = "https://media.w3.org/2010/05/sintel/trailer.mp4";
    /**
     * These names are appended directly to a directory path, so the leading slash acts as the
     * separator. For example, getExternalCacheDir() plus "/myPhoto1.png" gives the full path.
     */
    private String fileName = "/myPhoto1.png";
    private String videoFileName = "/trailer.mp4";
    /**
     * Created once in the instance initializer, so every facebookShare call registers on this same
     * manager.
     */
    CallbackManager callbackManager;

    {
        //Facebook
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Wraps the package-restricted SEND intent in a chooser. It grants read and write access to
     * the content URI to every package that can handle the chooser, so the receiver can open a
     * file it does not own.
     */
    private void createInstagramIntent(Activity activity, String type, String mediaPath) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType(type);

        share.setPackage("com.instagram.android");
        // Returns without starting anything or telling the caller.
        if (!FileUtils.fileExists(mediaPath)) {
            Log.e(TAG, "media not exists");
            return;
        }
        Uri uri = getUri(activity);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Wrap the Intent in a chooser and grant URI access to every target.
        Intent chooser = Intent.createChooser(share, "Share to");
        List<ResolveInfo> resInfoList = Global.getContext().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Global.getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivity(chooser);
    }

    /**
     * Builds a content URI for fileName in the external cache. The authority string is the same
     * one PictureUtils.getFileProviderName produces. FileProvider throws IllegalArgumentException
     * if that directory is not in its path configuration.
     */
    private Uri getUri(Context context) {
        String mediaPath = context.getExternalCacheDir() + fileName;
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(mediaPath));
        Log.e(TAG, "getUri: " + uri.toString());
        return uri;
    }

    public void facebookShare(Activity activity) {
        ShareDialog shareDialog = new ShareDialog(activity);

        Uri uri = getUri(activity);
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(uri)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareLinkContent content1 = new ShareLinkContent.Builder()
                .setContentTitle("真的吗")
                .setQuote("是的哦")
                .setContentUrl(Uri.parse("https://developers.facebook.com"))
                .setContentUrl(Uri.parse(url))
                .setContentUrl(uri)
                .build();

        // Results for request code 101 reach this callback only after they pass through
        // handleActivityResult.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel");
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                Log.e(TAG, "onError:" + error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "onSuccess:" + result.getPostId());
            }
        }, 101);
        // If the dialog cannot show photo content, nothing happens and no callback is made.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, or the Facebook callbacks never
     * run.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void instagramShare(Activity activity) {
        String mediaPath = Environment.getExternalStorageDirectory() + fileName;
        createInstagramIntent(activity, "image/*", mediaPath);
    }

    /**
     * Requires the file in the external cache directory. If the media factory rejects it with
     * SnapMediaSizeException, the share is skipped.
     */
    public void snapchatShare(Activity activity) {
        String videoFilePath = activity.getExternalCacheDir() + videoFileName;
        File videoFile = new File(videoFilePath);
        if (!videoFile.exists()) {
            Log.e(TAG, videoFile.getPath() + " not exists");
            return;
        }
        SnapCreativeKitApi snapCreativeKitApi = SnapCreative.getApi(activity);
        SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(activity);
        SnapPhotoFile snapPhotoFile = null;
        try {
            snapPhotoFile = snapMediaFactory.getSnapPhotoFromFile(new File(videoFilePath));
        } catch (SnapMediaSizeException e) {
            e.printStackTrace();
            return;
        }
        SnapPhotoContent snapPhotoContent = new SnapPhotoContent(snapPhotoFile);
        //你也可以分享一个caption文本
        snapPhotoContent.setCaptionText("快来#BIGOLIVE 观看示例主播 直播，结交新的朋友");
        snapPhotoContent.setAttachmentUrl(url);
        // Completion is reported asynchronously and only logged. The caller gets no result.
        snapCreativeKitApi.sendWithCompletionHandler(snapPhotoContent, new SnapCreativeKitCompletionCallback() {
            @Override
            public void onSendFailed(@NonNull SnapCreativeKitSendError snapCreativeKitSendError) {
                Log.e(TAG, "onSendFailed:" + snapCreativeKitSendError.name());
            }

            @Override
            public void onSendSuccess() {
                Log.e(TAG, "onSendSuccess");
            }
        });
    }

    public void twitterShare(Activity activity) {
        // Initializes the Twitter SDK with the application context on every call, before the
        // composer is built.
        Twitter.initialize(Global.getContext());

        // A malformed URL exception, or any other exception while building or showing the
        // composer, is printed and ignored.
        try {
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                    .url(new URL(videoUrl))
                    .text("title");
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void whatsappShare(Activity activity) {
        String path = Environment.getExternalStorageDirectory() + fileName;
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Share Text https://slink.bigovideo.tv/HGE14Y");
        share.putExtra(Intent.EXTRA_TEXT, "Share Text https://slink.bigovideo.tv/HOy3FM");
        share.setType("text/plain");

        // Restricting the intent to a single package means startActivity throws
        // ActivityNotFoundException when that app is not installed.
        share.setPackage("com.whatsapp");
        activity.startActivity(share);
    }

}
