// Stand-in for Anko support-v4 Commons 0.10.x (not served): Fragment toasts, on androidx Fragment.
package org.jetbrains.anko.support.v4

import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.toast

fun Fragment.toast(message: CharSequence): Toast = requireActivity().toast(message)
