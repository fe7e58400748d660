/*
 * Narrows DataTranscoder so that every transcoder of this kind produces a BriefObject.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefObject

interface DefaultDataTranscoder<Z> : DataTranscoder<Z, BriefObject> {
    override val typePair: Pair<Class<Z>, Class<BriefObject>>
}
