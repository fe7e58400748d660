/*
 * Plain mutable holder for video encoder settings that PublisherAdapter fills in and returns;
 * toString lists all seven fields by name.
 */
package tv.athena.live.beauty.innovation.adapter.bean

/**
 * Every field starts at 0, so a field nobody sets reads as 0 rather than null.
 */
class AthThunderVideoEncodeParam {
    var width = 0
    var height = 0
    var frameRate = 0
    var previewFrameRate = 0
    var codeRate = 0
    var encodedType = 0
    var codecType = 0

    override fun toString(): String {
        return "AthThunderVideoEncodeParam{" +
            "width=" + width +
            ", height=" + height +
            ", frameRate=" + frameRate +
            ", previewFrameRate=" + previewFrameRate +
            ", codeRate=" + codeRate +
            ", encodedType=" + encodedType +
            ", codecType=" + codecType +
            '}'
    }
}
