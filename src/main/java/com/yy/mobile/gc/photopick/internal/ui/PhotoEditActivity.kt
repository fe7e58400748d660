/*
 * Lets the user crop the photo at an intent-supplied path to a square frame, using
 * ClipImagePresent bound to a ClipImageView. On confirm, the cropped bitmap is saved as a temp
 * JPEG and its absolute path is returned as the activity result. onCreate reads the extras before
 * initViews runs, because initViews needs photoPath and photoFromCamera. Saving writes at quality
 * 100 and shrinks the file when it exceeds a screen-based pixel budget. It then deletes a camera
 * source file and recompresses while the file is still over maxSizeInKB. Any exception during
 * saving ends the activity without setting a result.
 */
package com.yy.mobile.gc.photopick.internal.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.luoxi.framework.app.BaseActivity
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.gc.photopick.GalleryConst
import com.yy.mobile.gc.photopick.R
import com.yy.mobile.gc.photopick.edit.EditConfig
import com.yy.mobile.gc.photopick.internal.widget.ClipImageView
import com.yy.mobile.http.utils.YYFileUtils
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.FileU
import com.yy.mobile.util.FileUtils
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.TimeUtils
import com.yy.mobile.util.log.MLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import tv.athena.util.image.YYImageUtils

class PhotoEditActivity : BaseActivity() {
    private var photoFromCamera = false
    private var clipImageView: ClipImageView? = null

    private var retakeView: TextView? = null
    private var confirmView: View? = null
    private var tipsView: TextView? = null
    private var photoPath: String? = null
    private val clipImagePresent = ClipImagePresent()
    private var frameWidth = 10
    private var frameHeight = 10
    /**
     * A limit in KB, so 1024 means files over about 1 MB get recompressed in compressToFile.
     */
    private var maxSizeInKB = 1 * 1024
    /**
     * The side is the screen's short edge in pixels, or 320 dp converted with the display density
     * when that is not positive (density 3 gives 960). Width and height are both that side, so the
     * pixel budget is side squared.
     */
    private val photoQuality: GalleryConst.PhotoQuality =
            ScreenUtil.getInstance().getShortSidePixels().let {
                val side = if (it > 0) it else {
                    MLog.logDebugMessage(logTag, "get not width")
                    (320 * (BasicConfig.getInstance()?.getAppContext()?.getResources()
                            ?: Resources.getSystem()).getDisplayMetrics().density).toInt()
                }
                GalleryConst.PhotoQuality(side, side, 0.5f, 90)
            }

    companion object {
        const val logTag = "PhotoEditActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_edit)
        readIntentExtras()
        initViews()
    }


    private fun readIntentExtras() {
        // A missing extras bundle leaves photoPath null and photoFromCamera false.
        photoPath = intent.extras?.getString("path")
        photoFromCamera = intent.extras?.getBoolean("fromCamera",
                false) ?: false
    }

    private fun initViews() {
        clipImageView = findViewById<ClipImageView>(R.id.clip_image_view)
        retakeView = findViewById<TextView>(R.id.retake_view) as TextView
        confirmView = findViewById<View>(R.id.confirm_view) as View
        tipsView = findViewById<TextView>(R.id.tips_view) as TextView
        clipImagePresent.attachClipImageView(clipImageView)
        // The crop frame is square, with 6 dp of padding converted through the same density lookup
        // used for photoQuality.
        clipImageView?.setAspectRatio(1, 1)
        clipImageView?.setClipPadding((6 * (BasicConfig.getInstance()?.getAppContext()?.getResources()
                ?: Resources.getSystem()).getDisplayMetrics().density).toInt())

        (intent.getSerializableExtra("editConfig") as? EditConfig)?.run {
            findViewById<TextView>(R.id.tip_text_view).setText(tipText)
            clipImageView?.setBottomShadowHeight(bottomShadowHeight)
        }
        updateRetakeButton(photoFromCamera)
        // Retake or cancel still reports RESULT_OK but carries no RESULT_EDIT_KEY, so callers tell
        // it apart by the missing extra.
        retakeView?.safeClickBlock { finishWithoutResult() }
        confirmView?.safeClickBlock { saveClippedPhoto() }

        // The cropper is initialised only when a path arrived.
        photoPath?.run { clipImagePresent.initClipParams(this) }

    }

    /**
     * 保存裁剪后的图片
     */
    private fun saveClippedPhoto() {
        try {
            // A null crop finishes without setting any result.
            val clipedBmap = clipImagePresent.getClipBitmap()
            if (clipedBmap == null) {
                MLog.logDebugMessage(logTag, "bitmap is null")
                finish()
                return
            }
            MLog.logPrintFormat(logTag, "bitmap width = %d, height = %d", clipedBmap.width, clipedBmap.height)

            val fileName = "pic_" + TimeUtils.currentTimestamp() + ".jpg"
            MLog.logInfo(logTag, " file path = " + fileName)
            val clipTemp = YYFileUtils.getTempFile(this, fileName)
            FileUtils.saveBitmapToFile(clipedBmap, clipTemp.path, Bitmap.CompressFormat.JPEG, 100)

            // Shrink the image when it exceeds the configured photo quality size
            val photoQuality = photoQuality
            // Example: a 2000x2000 crop is 4,000,000 pixels, against 1,166,400 for a 1080 short
            // side, so the file is resized.
            val pixelsOfCliped = clipedBmap.width * clipedBmap.height
            val maxPixelsOfResize = photoQuality.width * photoQuality.height

            if (pixelsOfCliped > maxPixelsOfResize) {
                MLog.logInfo(logTag, "bitmap need resize")
                YYImageUtils.resizeImage(clipTemp.path, clipTemp.path, photoQuality.width, photoQuality.height, Matrix(), photoQuality.scale)
            }
            // The source is deleted only after the crop has been written to the temp file.
            if (photoFromCamera) {
                deleteCameraPhoto()
            }

            // The length is measured after any resize. When resized, compressToFile encodes from the
            // resized file's contents and overwrites the file.
            val lengthInKB = bytesToKB(clipTemp.length())
            // The resized file is decoded only when both limits are exceeded, so recompression
            // starts from the smaller image. If decoding returns null, it falls back to the
            // original crop.
            val bmpToCompress = if (pixelsOfCliped > maxPixelsOfResize && lengthInKB > maxSizeInKB)
                BitmapFactory.decodeFile(clipTemp.path) ?: clipedBmap else clipedBmap
            compressIfNeeded(lengthInKB, maxSizeInKB, bmpToCompress, clipTemp)

            MLog.logInfo(logTag, "mPhotoFromCamera=$photoFromCamera mPhotoFile=$photoPath clipTemp.length=${clipTemp.length()}")

            val intent = Intent()
            intent.putExtra("RESULT_EDIT_KEY", clipTemp.absolutePath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(logTag, "accept error msg", e)
            finish()
        }

    }

    /**
     * Rounds half up to whole KB: 1536 bytes gives 2, and 511 bytes gives 0.
     */
    fun bytesToKB(bytes: Long): Int {
        return BigDecimal(bytes).divide(BigDecimal(1024), 0, BigDecimal.ROUND_HALF_UP).toInt()
    }

    fun compressIfNeeded(currentSizeInKB: Int, maxSizeInKB: Int, bmp: Bitmap, file: File) {
        MLog.logPrintFormat(logTag, "currentSizeInKB = %d, maxSizeInKB = %d", currentSizeInKB, maxSizeInKB)
        // The comparison is strict, so a file of exactly maxSizeInKB is left as it is.
        if (currentSizeInKB > maxSizeInKB) {
            compressToFile(maxSizeInKB, bmp, file)
        }
    }

    /**
     * Encodes at quality 100, then 90, 80 and so on down to 0, for at most 11 encodings. The check
     * uses integer division, so 1,049,599 bytes counts as 1024 KB and passes a 1024 limit.
     */
    private fun compressToFile(maxSizeInKB: Int, bmp: Bitmap, file: File) {
        val baos = ByteArrayOutputStream()
        var options = 100
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos)
        // Lower the JPEG quality step by step until the data fits into maxSizeInKB
        while (baos.size() / 1024 > maxSizeInKB) {
            // Reset clears the previous attempt so the next encoding does not append to it.
            baos.reset()
            options -= 10
            if (options < 0) {
                break
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos)
        }
        try {
            // Write failures are printed and rethrown, so saveClippedPhoto returns no file path.
            FileOutputStream(file).use { stream ->
                stream.write(baos.toByteArray())
                stream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 删除照相图片
     */
    fun deleteCameraPhoto() {
        // Clearing photoPath makes a second call do nothing, and the later log in saveClippedPhoto
        // then shows null.
        if (null != photoPath) {
            FileU.deleteFile(photoPath!!)
            photoPath = null
        }
    }

    /**
     * 获取图片裁剪的工具类
     *
     * @return 图片裁剪的工具类
     */
    fun getClipImagePresent() = clipImagePresent

    /**
     * 直接完成图片编辑操作
     */
    fun finishWithoutResult() {
        // Clears the presenter's image path before leaving without a cropped file.
        clipImagePresent.setImagePath(null)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 根据状态更新提示信息
     *
     * @param visible 提示是否显示
     * @param tips    提示的内容
     */
    fun updateTips(visible: Int, tips: String) {
        // Confirm is enabled at full opacity only when the tips are GONE. VISIBLE or INVISIBLE
        // dims it to half and disables it.
        tipsView?.run {
            setVisibility(visible)
            setText(tips)
        }
        confirmView?.run {
            setAlpha(if (visible == View.GONE) 1f else 0.5f)
            setEnabled(visible == View.GONE)
        }
    }

    /**
     * 更新取消按钮的状态，按钮上的内容与图片类型有关
     *
     * @param isPhotoFromCamera 是否对拍照后立即裁剪（用于裁剪按钮文字变化）
     */
    fun updateRetakeButton(isPhotoFromCamera: Boolean) {
        // The stored flag also decides whether saveClippedPhoto deletes the source photo.
        this.photoFromCamera = isPhotoFromCamera
        retakeView?.run { setText(if (isPhotoFromCamera) "重拍" else "取消") }
    }

}
