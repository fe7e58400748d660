/*
 * Holds one text/outline color pair and a selected flag. Gson fills it from JSON through the
 * serialized names, and it moves between Android components as a Parcelable; the Parcel
 * constructor reads text, outline and selected in the same order writeToParcel writes them.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class StickerColorInfo implements Parcelable {
    @SerializedName("text")
    public String text;
    @SerializedName("outline")
    public String outline;
    /**
     * Has no SerializedName, so Gson maps it under its own field name.
     */
    public boolean selected;

    public StickerColorInfo(){}

    public StickerColorInfo(Parcel in) {
        text = in.readString();
        outline = in.readString();
        // The flag travels as a byte, and any nonzero value reads as true, matching the 1 or 0
        // that writeToParcel writes.
        selected = in.readByte() != 0;
    }

    public static final Creator<StickerColorInfo> CREATOR = new Creator<StickerColorInfo>() {
        @Override
        public StickerColorInfo createFromParcel(Parcel in) {
            return new StickerColorInfo(in);
        }

        @Override
        public StickerColorInfo[] newArray(int size) {
            return new StickerColorInfo[size];
        }
    };

    public StickerColorInfo(String text, String outline, boolean selected) {
        this.text = text;
        this.outline = outline;
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(outline);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
