/*
 * Supplies a layer's show and hide animations as alpha fades, built by the layer library's helper
 * on whatever view the layer animates.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.Layer

/**
 * 渐显渐隐的动画
 */
class FadeAnimatorCreator : Layer.AnimatorCreator {

    override fun createInAnimator(target: View): Animator? {
        return AnimatorHelper.createAlphaInAnim(target)
    }

    override fun createOutAnimator(target: View): Animator? {
        return AnimatorHelper.createAlphaOutAnim(target)
    }
}
