// Stand-in for Anko Commons 0.10.x (not served): the view properties the app sets.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("'backgroundResource' property does not have a getter")
    set(v) = setBackgroundResource(v)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
