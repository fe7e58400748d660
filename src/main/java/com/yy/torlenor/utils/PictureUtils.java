/*
 * Keeps the state that one photo request needs between launching a system camera or gallery screen
 * and receiving its result. startCamera or choiceFromAlbum records the calling activity and a
 * millisecond timestamp, then launches the intent. The host activity must pass its own result
 * callback into onActivityResult. That method resolves the source image to a file path, runs
 * ImageRotateUtil on it, and re-encodes it as a JPEG copy under "/temp" on external storage. It
 * then reports both paths to the registered TakeResultListener.
 */
package com.yy.torlenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 相机拍照工具
 */

@SuppressWarnings("ResultOfMethodCallIgnored")
public enum PictureUtils {

    /**
     * The single shared instance holds all state, so only one request can be in progress at a
     * time. A second start call overwrites the activity and timestamp of the first.
     */
    INSTANCE;

    private static final int CROP_PHOTO_REQUEST_CODE = 5;

    private Activity mContext = null;
    /**
     * The camera output file and its compressed copy share this value as their base name. For
     * example, with a timestamp of 1000 they are "/temp/1000.jpg" and "/temp/1000_thumbnail.jpg".
     */
    private long currentTimeMillis = 0;
    /**
     * A file-scheme URI is kept here because the camera itself receives a FileProvider content URI
     * for the same file. The "file" branch of getFileWithUri can then resolve this URI straight to
     * a path.
     */
    private Uri photoUri = null;
    private Uri photoOutputUri = null;

    private TakeResultListener listener;

    public static final int TAKE_PHOTO_REQUEST_CODE = 3;

    public static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;

    /**
     * The first %s takes a method name and is placed inside quotes. The second %s is inserted
     * as-is, so it must already be a valid JavaScript value.
     */
    public static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";

    /**
     * Returns an empty string for a null URI but null for a URI that cannot be resolved, so
     * callers see two different results for "no path".
     */
    public static String getFilePathWithUri(Uri uri, Activity activity) {
        if (uri == null) {
            return "";
        }
        File file = getFileWithUri(uri, activity);
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    /**
     * This authority string has to match the one the app's FileProvider is registered under, or
     * FileProvider.getUriForFile rejects it.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A "file" URI gives its path directly. A "content" URI is looked up through the media DATA
     * column. Any other scheme, or an empty path, gives null.
     */
    public static File getFileWithUri(Uri uri, Activity activity) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // getColumnIndex returns -1 when the provider has no DATA column. In that case only a
            // URI from the app's own FileProvider can still be mapped back to a path.
            if (columnIndex >= 0) {
                path = cursor.getString(columnIndex);
            } else {
                if (TextUtils.equals(uri.getAuthority(), getFileProviderName(activity))) {
                    path = parseOwnUri(activity, uri);
                }
            }
            cursor.close();
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return new File(path);
    }

    /**
     * Get file path for uri owned by self provider
     */
    public static String parseOwnUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (TextUtils.equals(uri.getAuthority(), getFileProviderName(context))) {
            // Removes the provider's path segment from the string. For example,
            // "/camera_photos/x.jpg" becomes "/x.jpg", which is then made absolute.
            File path = new File(uri.getPath().replace("camera_photos/", ""));
            return path.getAbsolutePath();
        }
        return uri.getPath();
    }

    /**
     * Decodes the whole image and re-encodes it as a JPEG at quality 70 in memory before writing
     * it out. If the source cannot be decoded, nothing is written and newPath may not exist.
     */
    public static void qualityCompress(String path, File newPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int options = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);

        try (FileOutputStream fos = new FileOutputStream(newPath)) {
            fos.write(bos.toByteArray(
            ));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 相册选择
     */
    public void choiceFromAlbum(Activity context) {
        this.mContext = context;
        currentTimeMillis = System.currentTimeMillis();
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        //使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
        context.startActivityForResult(intent, CHOICE_FROM_ALBUM_REQUEST_CODE);
    }


    /**
     * Uses mContext and currentTimeMillis, so a start call must have set them first. The output
     * location is kept in photoOutputUri for the crop branch of onActivityResult.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File pictureFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + currentTimeMillis + "_crop" + ".jpg");

        // Uri.parse on a bare absolute path gives a URI with no scheme whose getPath returns the
        // same path. The crop branch reads that path back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri = Uri.parse(pictureFile.getAbsolutePath()));
        mContext.startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancellation is reported before the request code is checked, so any cancelled request
        // passed to this method calls takeCancel.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.takeCancel();
            }
            return;
        }
        //判断是否选择完毕
        if (resultCode != Activity.RESULT_OK) {
            // Result codes other than OK and CANCELED are dropped without telling the listener.
            return;
        }

        switch (requestCode) {
            case CHOICE_FROM_ALBUM_REQUEST_CODE: {
                // If the gallery returns no URI, the listener is not called at all.
                if (data.getData() != null) {
                    //拍照后的存放照片位置
                    File targetFile = new File(Environment.getExternalStorageDirectory(), "/temp/");
                    if (!targetFile.exists()) {
                        targetFile.mkdirs();
                    }
                    File path = new File(Environment.getExternalStorageDirectory(), "/temp/" + currentTimeMillis + "_thumbnail" + ".jpg");
                    String originPath = PictureUtils.getFilePathWithUri(data.getData(), mContext);
                    // Runs on the original file before qualityCompress reads that file from disk.
                    ImageRotateUtil.of().correctImageWithAlbum(mContext, originPath);
                    Log.e("onActivityResult", "getRealPathFromUri: "
                            + originPath);
                    qualityCompress(originPath, path);
                    if (listener != null) {
                        listener.takeSuccess(path.getAbsolutePath(), originPath);
                    }
                }
            }
            break;
            case TAKE_PHOTO_REQUEST_CODE: {
                // With EXTRA_OUTPUT set, the camera result intent may carry no data, so the stored
                // photoUri from startCamera is used instead.
                ImageRotateUtil.of().correctImage(mContext, photoUri);
                //拍照后的存放照片位置
                File targetFile = new File(Environment.getExternalStorageDirectory(), "/temp/");
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                File path = new File(Environment.getExternalStorageDirectory(), "/temp/" + currentTimeMillis + "_thumbnail" + ".jpg");
                String originPath = PictureUtils.getFilePathWithUri(photoUri, mContext);
                Log.e("onActivityResult", "getRealPathFromUri: "
                        + originPath);
                qualityCompress(originPath, path);
                if (listener != null) {
                    listener.takeSuccess(path.getAbsolutePath(), originPath);
                }
            }
            break;
            // A crop result only checks that the output file exists. It never notifies the
            // listener.
            case CROP_PHOTO_REQUEST_CODE: {
                String path = photoOutputUri.getPath();
                File imgFile = new File(path);
                if (imgFile.exists()) {
                    Log.e("onActivityResult", "path: "
                            + photoOutputUri.getPath());

                } else {
                    Toast.makeText(mContext, "找不到照片", Toast.LENGTH_SHORT).show();
                }

            }
            break;
            default:
                break;
        }


    }

    /**
     * The singleton holds only one listener, so setting a new one replaces the previous one for
     * every later result.
     */
    public void setTakeResultListener(TakeResultListener listener) {
        this.listener = listener;
    }

    /**
     * 启动相机
     */
    public void startCamera(Activity context) {
        this.mContext = context;
        currentTimeMillis = System.currentTimeMillis();
        File pictureFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + currentTimeMillis + ".jpg");
        if (!pictureFile.getParentFile().exists()) {
            // Creates the "/temp" directory before the camera tries to write into it.
            pictureFile.getParentFile().mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // setFlags replaces all existing flags rather than adding to them.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoUri = Uri.fromFile(pictureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, getFileProviderName(context), pictureFile));
        context.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * filePath is the compressed JPEG copy. originFilePath is the resolved source file, which can
     * be null if it could not be resolved.
     */
    public interface TakeResultListener {
        void takeSuccess(String filePath, String originFilePath);

        void takeCancel();
    }
}
