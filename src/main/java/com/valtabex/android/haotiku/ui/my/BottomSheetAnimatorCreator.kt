/*
 * Makes an AnyLayer layer slide in from and out to the bottom edge, taking each animator from
 * AnimatorHelper's bottom presets.
 */
package com.valtabex.android.haotiku.ui.my

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.Layer

class BottomSheetAnimatorCreator : Layer.AnimatorCreator {
    override fun createInAnimator(target: View): Animator {
        return AnimatorHelper.createBottomInAnim(target)
    }

    override fun createOutAnimator(target: View): Animator {
        return AnimatorHelper.createBottomOutAnim(target)
    }
}
