/*
 * Holds the Gson-read description of a React Native bundle: its id and version, plus two download
 * variants, a plain zip and a Brotli package, each with its own URL and MD5. getPackAlgorithm
 * picks the variant from packageType and from whether the Brotli URL is present. getUrl and getMd5
 * both derive from that same choice, so the returned URL and checksum always come from one
 * variant. equals and hashCode compare id, version and both URL/MD5 pairs, but not loadSession or
 * packageType.
 */
package com.yy.mobile.reactnative.manager.request.data;

import android.util.Pair;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Keep
public class RnBundleInfo {

    @SerializedName("id")
    public int id;
    @SerializedName("version")
    public String version;
    /**
     * Transient, so Gson skips it; every instance starts with an empty string here.
     */
    public transient String loadSession = "";
    @SerializedName("url")
    private String zipUrl;
    @SerializedName("md5")
    private String zipMd5;
    @SerializedName("betterUrl")
    private String brUrl;
    @SerializedName("betterMd5")
    private String brMd5;
    /**
     * 1-原始zip；0、2 在 brUrl 非空时为 brotli，否则为原始zip
     */
    @SerializedName("packageType")
    private int packAlgorithm;

    private transient String url;
    private transient String md5;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RnBundleInfo appInfo = (RnBundleInfo) o;
        return id == appInfo.id &&
                Objects.equals(version, appInfo.version) &&
                Objects.equals(zipUrl, appInfo.zipUrl) &&
                Objects.equals(zipMd5, appInfo.zipMd5) &&
                Objects.equals(brUrl, appInfo.brUrl) &&
                Objects.equals(brMd5, appInfo.brMd5);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version, zipUrl, zipMd5, brUrl, brMd5);
    }

    private Pair<String, String> getRealUrlMd5Pair() {
        Pair<String, String> downloadParam = new Pair<>(zipUrl, zipMd5);
        // Example: packageType 2 with a non-empty betterUrl selects Brotli, so the pair becomes
        // (brUrl, brMd5); packageType 1 keeps (zipUrl, zipMd5) even when brUrl is set.
        if (getPackAlgorithm() == PackAlgorithm.Brotli) {
            downloadParam = new Pair<>(brUrl, brMd5);
        }
        return downloadParam;
    }

    public String getUrl() {
        Pair<String, String> downloadParam = getRealUrlMd5Pair();
        return downloadParam.first;
    }

    public String getMd5() {
        Pair<String, String> downloadParam = getRealUrlMd5Pair();
        return downloadParam.second;
    }

    public PackAlgorithm getPackAlgorithm() {
        PackAlgorithm algorithm = PackAlgorithm.Zip;
        // A null or empty brUrl keeps Zip whatever packageType says, so a missing Brotli link
        // falls back to the zip pair; any packageType other than 0 or 2 also stays on Zip.
        if (packAlgorithm == 2 || packAlgorithm == 0) {
            if (this.brUrl != null && !this.brUrl.isEmpty()) {
                algorithm = PackAlgorithm.Brotli;
            }
        }
        return algorithm;
    }

    @Override
    public String toString() {
        return "RnBundleInfo{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", loadSession='" + loadSession + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", zipMd5='" + zipMd5 + '\'' +
                ", brUrl='" + brUrl + '\'' +
                ", brMd5='" + brMd5 + '\'' +
                ", realDownloadUrl='" + getUrl() + '\'' +
                ", realMd5='" + getMd5() + '\'' +
                ", packAlgorithm='" + packAlgorithm + "," + getPackAlgorithm().getDesc() + '\'' +
                '}';
    }
}
