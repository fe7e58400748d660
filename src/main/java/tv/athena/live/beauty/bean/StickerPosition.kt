/*
 * Holds one sticker's name, position and size, plus mutable fields for start time, last position,
 * operator flag and type. equals and hashCode cover every field except isLastOperator, so toggling
 * that flag leaves equality and hash unchanged. toString does print that flag.
 */
package tv.athena.live.beauty.bean

class StickerPosition(
        val name: String,
        val x: Float,
        val y: Float,
        val width: Int,
        val height: Int
) {
        var startTime: Long = 0 //动态传开始时间
        @Transient
        var lastX: Int? = null
        @Transient
        var lastY: Int? = null
        var isLastOperator: Boolean = false

        var stickerPositionType: StickerPositionType = StickerPositionType.CommonStickerEffect

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                other as StickerPosition
                return name == other.name
                        && x == other.x
                        && y == other.y
                        && width == other.width
                        && height == other.height
                        && startTime == other.startTime
                        && lastX == other.lastX
                        && lastY == other.lastY
                        && stickerPositionType == other.stickerPositionType
        }

        override fun hashCode(): Int {
                var result = name.hashCode()
                result = 31 * result + x.hashCode()
                result = 31 * result + y.hashCode()
                result = 31 * result + width
                result = 31 * result + height
                result = 31 * result + startTime.hashCode()
                // A null lastX hashes like 0, so null and 0 give the same hash. This only adds
                // collisions, because equals still tells null and 0 apart.
                result = 31 * result + (lastX ?: 0)
                result = 31 * result + (lastY ?: 0)
                result = 31 * result + stickerPositionType.hashCode()
                return result
        }

        override fun toString(): String {
                return "StickerPosition(name='$name', x=$x, y=$y, width=$width, height=$height, startTime=$startTime, lastX=$lastX, lastY=$lastY, isLastOperator=$isLastOperator, stickerPositionType=$stickerPositionType)"
        }

}
