package com.yy.mobile.gc.photopick.engine.impl

import com.yy.mobile.gc.photopick.engine.ImageEngine

/**
 * The picker's image engine backed by Glide (the library the app loads its images with).
 */
class GlideEngine : ImageEngine
