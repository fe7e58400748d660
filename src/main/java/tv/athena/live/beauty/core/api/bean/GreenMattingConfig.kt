/*
 * Chroma-key settings read through Gson; Keep marks the class to be retained during code
 * shrinking, so reflection still finds its fields.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GreenMattingConfig(
    @SerializedName("chromaScoreMin") var chromaScoreMin: Float,
    @SerializedName("chromaKeyColorGreen") var chromaKeyColorGreen: String,
    @SerializedName("chromaKeyColorBlue") var chromaKeyColorBlue: String
) {

    /**
     * Fields are separated by spaces, not commas.
     */
    override fun toString(): String {
        return "GreenMattingConfig(chromaScoreMin=$chromaScoreMin chromaKeyColorGreen=$chromaKeyColorGreen chromaKeyColorBlue=$chromaKeyColorBlue)"
    }
}
