// Stand-in for TextDecorator's OnTextClickListener (com.tuyenmonkey:text-decorator).
package com.tuyenmonkey.textdecorator.callback

import android.view.View

fun interface OnTextClickListener {
    fun onClick(view: View?, text: String?)
}
