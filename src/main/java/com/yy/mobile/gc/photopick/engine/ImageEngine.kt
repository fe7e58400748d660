package com.yy.mobile.gc.photopick.engine

/**
 * Loads the picker's thumbnails and previews; set with SelectionCreator.imageEngine.
 */
interface ImageEngine
