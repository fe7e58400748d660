/*
 * BriefModel over an untyped repository and a DefaultDataTranscoder that calls load() in its init
 * block, so a new instance starts loading as soon as it is constructed.
 */
package com.duowan.basesdk.publess.brief.model

import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.basesdk.publess.brief.transcoder.DefaultDataTranscoder

class DefaultModel(
    modelId: Int,
    tag: String?,
    repo: IRepository<Any>,
    transcoder: DefaultDataTranscoder<Any>
) : BriefModel<Any>(modelId, tag, repo, transcoder) {

    companion object {
        private const val TAG = "DefaultModel"
    }

    init {
        load()
    }
}
