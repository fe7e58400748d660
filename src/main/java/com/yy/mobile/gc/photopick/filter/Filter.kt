package com.yy.mobile.gc.photopick.filter

/**
 * A rule a picked item must pass; added with SelectionCreator.addFilter.
 */
interface Filter
