/*
 * Declares a single contract, updateProgress, for views that refresh the progress they show.
 */
package com.yy.mobile.reactnative.ui.progress

interface IProgressBar {

    fun updateProgress()

}
