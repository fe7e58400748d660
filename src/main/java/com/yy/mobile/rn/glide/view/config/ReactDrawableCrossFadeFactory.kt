/*
 * Supplies Glide with one drawable transition per factory: a cross-fade of the given duration when
 * it is positive, and otherwise no transition at all. The transition is built lazily on first use,
 * and the same instance is returned for every data source and resource.
 */
package com.yy.mobile.rn.glide.view.config

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class ReactDrawableCrossFadeFactory @JvmOverloads constructor(private val duration: Int? = null)
    : TransitionFactory<Drawable> {

    private val fadeTransition : Transition<Drawable> by lazy {
        if (duration != null && duration > 0) {
            DrawableCrossFadeTransition(duration, true)
        } else {
            NoTransition.get()
        }
    }

    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> = fadeTransition

}
