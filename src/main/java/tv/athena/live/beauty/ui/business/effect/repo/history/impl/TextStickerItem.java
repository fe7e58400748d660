/*
 * Describes one placed text sticker (id, asset path, text, offsets, sizes, colors, saved time) as
 * a Gson-mapped record that can also travel through an Android Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and the nested StickerColorInfo
 * list goes through that class's CREATOR, so both methods and the nested class must change
 * together. The setters and update methods overwrite fields in place. Equality and hashing depend
 * on stickerId alone.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class TextStickerItem implements Parcelable {
    @SerializedName("stickerId")
    public int stickerId;
    @SerializedName("stickerPath")
    public String stickerPath;
    @SerializedName("text")
    public String text;
    @SerializedName("ofx")
    public float ofx;
    @SerializedName("ofy")
    public float ofy;
    @SerializedName("imgUrl")
    public String imgUrl;
    @SerializedName("width")
    public float width;
    @SerializedName("height")
    public float height;
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("capture_w")
    public float captureW;
    @SerializedName("capture_h")
    public float captureH;
    /**
     * Stored in Java as saveMillis but read and written in JSON under the key "save_time".
     */
    @SerializedName("save_time")
    public long saveMillis;
    @SerializedName("textColor")
    public String textColor;
    @SerializedName("outlineColor")
    public String outlineColor;
    @SerializedName("viewX")
    public int viewX;
    @SerializedName("viewY")
    public int viewY;
    /**
     * Starts at -1 rather than 0. Like isVertical = true, this is a field initializer, so it
     * applies in every constructor here, the Parcel one included.
     */
    @SerializedName("viewWidth")
    public int viewWidth = -1;
    @SerializedName("viewHeight")
    public int viewHeight = -1;
    @SerializedName("isVertical")
    public boolean isVertical = true;
    @SerializedName("imgServerUrl")
    public String imgServerUrl;//文字贴图服务器图片下载地址
    @SerializedName("textColors")
    public ArrayList<StickerColorInfo> textColors;
    @SerializedName("textLimitCount")
    public int textLimitCount;
    @SerializedName("versionName")
    public String versionName;

    /**
     * Restores only the fields writeToParcel writes. Whatever the sent object held, viewX and
     * viewY come back as 0, viewWidth and viewHeight as -1, isVertical as true and imgServerUrl as
     * null.
     */
    public TextStickerItem(Parcel in) {
        stickerId = in.readInt();
        stickerPath = in.readString();
        text = in.readString();
        ofx = in.readFloat();
        ofy = in.readFloat();
        imgUrl = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        x = in.readFloat();
        y = in.readFloat();
        captureW = in.readFloat();
        captureH = in.readFloat();
        saveMillis = in.readLong();
        textColor = in.readString();
        outlineColor = in.readString();
        // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
        // null. A null textColors therefore stays null after the round trip rather than becoming
        // an empty list.
        textColors = in.createTypedArrayList(StickerColorInfo.CREATOR);
        textLimitCount = in.readInt();
        versionName = in.readString();
    }

    public static final Creator<TextStickerItem> CREATOR = new Creator<TextStickerItem>() {
        @Override
        public TextStickerItem createFromParcel(Parcel in) {
            return new TextStickerItem(in);
        }

        @Override
        public TextStickerItem[] newArray(int size) {
            return new TextStickerItem[size];
        }
    };

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextStickerItem(int stickerId, String stickerPath, String text) {
        this.stickerId = stickerId;
        this.stickerPath = stickerPath;
        this.text = text;
    }

    public void updateSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public TextStickerItem(int stickerId, String stickerPath) {
        this.stickerId = stickerId;
        this.stickerPath = stickerPath;

    }

    /**
     * Writes the offsets ofx and ofy; the separate x and y fields are left unchanged.
     */
    public void updatePos(float xx, float yy) {
        this.ofx = xx;
        this.ofy = yy;
    }

    /**
     * Sets both colors at once; the textColors list is not consulted or updated.
     */
    public void updateColor(String t, String o) {
        textColor = t;
        outlineColor = o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two items with the same stickerId are equal even when their text, position or colors differ,
     * so collections treat them as one sticker.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextStickerItem that = (TextStickerItem) o;
        return stickerId == that.stickerId;
    }

    @Override
    public int hashCode() {
        // Returns stickerId itself, which keeps it consistent with equals comparing only that
        // field.
        return stickerId;
    }

    @Override
    public String toString() {
        // Leaves out textColors and textLimitCount, so two items that differ only there print the
        // same.
        return "TextStickerItem{" +
                "stickerId=" + stickerId +
                ", stickerPath='" + stickerPath + '\'' +
                ", text='" + text + '\'' +
                ", ofx=" + ofx +
                ", ofy=" + ofy +
                ", imgUrl='" + imgUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", x=" + x +
                ", y=" + y +
                ", captureW=" + captureW +
                ", captureH=" + captureH +
                ", saveMillis=" + saveMillis +
                ", textColor='" + textColor + '\'' +
                ", outlineColor='" + outlineColor + '\'' +
                ", viewX='" + viewX + '\'' +
                ", viewY='" + viewY + '\'' +
                ", isVertical='" + isVertical + '\'' +
                ", viewWidth='" + viewWidth + '\'' +
                ", viewHeight='" + viewHeight + '\'' +
                ", imgServerUrl='" + imgServerUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field;
        // one added or swapped line shifts every later read.
        dest.writeInt(stickerId);
        dest.writeString(stickerPath);
        dest.writeString(text);
        dest.writeFloat(ofx);
        dest.writeFloat(ofy);
        dest.writeString(imgUrl);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(captureW);
        dest.writeFloat(captureH);
        dest.writeLong(saveMillis);
        dest.writeString(textColor);
        dest.writeString(outlineColor);
        dest.writeTypedList(textColors);
        dest.writeInt(textLimitCount);
        dest.writeString(versionName);
    }
}
