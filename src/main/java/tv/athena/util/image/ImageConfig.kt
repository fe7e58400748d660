package tv.athena.util.image

/**
 * Being file-private, this TAG does not clash with TAG constants declared in other files of the
 * package.
 */
private const val TAG = "ImageConfig"

/**
 * The largest size, in pixels, that an image is scaled down to.
 */
class ImageConfig(val width: Int, val height: Int)
