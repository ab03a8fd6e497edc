/*
 * Stand-in for Anko (org.jetbrains.anko, anko-sdk), not the real library: the view property the
 * app sets.
 */
package org.jetbrains.anko

import android.widget.TextView

/** The text color, as TextView.setTextColor(int) / getCurrentTextColor(). */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
