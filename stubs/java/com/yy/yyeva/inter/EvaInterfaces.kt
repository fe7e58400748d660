// Stand-in for the YY EVA player's listener interfaces (com.yy.yyeva, not served).
package com.yy.yyeva.inter

import android.graphics.Bitmap
import com.yy.yyeva.EvaAnimConfig
import com.yy.yyeva.mix.EvaResource
import com.yy.yyeva.mix.EvaSrc

interface IEvaAnimListener {
    fun onVideoStart()
    fun onVideoRestart()
    fun onVideoRender(frameIndex: Int, config: EvaAnimConfig?)
    fun onVideoComplete(lastFrame: Boolean)
    fun onVideoDestroy()
    fun onFailed(errorType: Int, errorMsg: String?)
}

interface IEvaFetchResource {
    fun setImage(resource: EvaResource, result: (Bitmap?, EvaSrc.FitType?) -> Unit)
    fun setText(resource: EvaResource, result: (EvaResource) -> Unit)
    fun releaseSrc(resources: List<EvaResource>)
}
