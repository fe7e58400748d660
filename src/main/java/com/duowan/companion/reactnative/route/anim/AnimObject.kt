/*
 * Holds the four animation resource ids for one transition, each defaulting to the same resource.
 */
package com.duowan.companion.reactnative.route.anim

import com.swmansion.rnscreens.R

class AnimObject constructor(var animationStartResIn:Int = R.anim.a,
                   var animationStartResOut:Int = R.anim.a,
                   var animationFinishResIn:Int = R.anim.a,
                   var animationFinishResOut:Int = R.anim.a){}
