package com.yy.mobile.mediaplayer.path

import android.content.Context
import android.net.Uri

class MediaUriTransformer(
    private val context: Context
) {
    companion object {
        private const val TAG = "MediaUriParser"
    }

    /**
     * Order matters: the first transformer whose canHandle accepts the uri does the transform.
     */
    private val transformers = arrayOf(
        UniversalUriTransform(),
        AssetsUriTransform(context),
        RawUriTransform(context),
    )

    /**
     * return a real path of file which can be played.
     *
     * @return use "" to indicate hardly to get a valid file
     * */
    fun resolvePath(originUriStr: String): String {
        val originUri = Uri.parse(originUriStr)

        for (transformer in transformers) {
            if (transformer.canHandle(originUri)) {
                return transformer.transform(originUri)
            }
        }

        // A uri no transformer accepts resolves to "", the same value as a failed transform.
        return ""

    }
}
