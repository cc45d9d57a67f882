/*
 * Opens the top menu dialog from a button, with a 500 ms debounce kept in a LongRef the caller
 * owns. Each show builds a new anonymous TopMenuVisibleListener, whose onShow wires the settings,
 * share and help items and passes itself to them as `this`. A tap on the container closes the menu
 * through DismissClickListener.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.valtabex.android.haotiku.R

import kotlin.jvm.internal.Ref

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * The LongRef holds the last click time and is shared with the caller. A fresh LongRef starts at
 * 0, so the first click always gets through.
 */
class TopMenuClickListener constructor(private val lastClick: Ref.LongRef,internal val activity: QuestionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // ignore a click that follows the previous one within 500 ms
        val elapsed = System.currentTimeMillis() - lastClick.element
        // The timestamp is updated even when the click is ignored. Taps spaced under 500 ms apart
        // therefore stay ignored until a 500 ms gap occurs.
        lastClick.element = System.currentTimeMillis()
        // Example: taps at T, T+300 and T+700 give elapsed 300 and then 400. Both later taps are
        // dropped because each one moved the timestamp.
        if (elapsed < 500) {
            return
        }
        // A new dialog is built on every accepted click, so nothing from an earlier menu is
        // reused.
        AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_settings2_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.TOP)
                .contentAnimator(FadeAnimatorCreator())
                .onVisibleChangeListener(object : TopMenuVisibleListener(this) {
                    override fun onShow(layer: Layer) {
                        val settingsItem = layer.getView<FrameLayout>(R.id.settings)
                        val shareItem = layer.getView<FrameLayout>(R.id.share)
                        val helpItem = layer.getView<FrameLayout>(R.id.help)
                        // Items are wired again on every show, each with its own new LongRef.
                        // Their debounce is separate from the one on this button.
                        settingsItem.setOnClickListener(SettingsItemClickListener(Ref.LongRef(), this, layer))
                        shareItem.setOnClickListener(ShareDialogClickListener(Ref.LongRef(), this, layer))
                        helpItem.setOnClickListener(HelpItemClickListener(this))
                    }

                    // Nothing to release here, because the item listeners are replaced on the next
                    // show.
                    override fun onDismiss(layer: Layer) {}
                })
                .onClickToDismiss(DismissClickListener, com.zaaach.citypicker.R.id.container)
                .show()
    }
}
