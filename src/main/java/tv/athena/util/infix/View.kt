/*
 * Adds a View extension that passes click events to a Kotlin lambda.
 */
package tv.athena.util.infix

import android.view.View

fun View.setClickHandler(handler: (View) -> Unit) {
    setOnClickListener { handler(it) }
}
