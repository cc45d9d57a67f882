/*
 * Fills the settings dialog from the stored QuestionSettings when it shows and writes them back
 * when it closes. readSettings parses the JSON stored under "question_setting", and both callbacks
 * call it. The font size goes out as an event on every seek bar change, while day or night taps
 * change activity.darkly at once. onDismiss then reads the switch, the seek bar and
 * activity.darkly, so the activity is the state the two callbacks share.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.allen.library.SuperTextView
import com.google.gson.Gson
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getFontSize
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.test.question.bean.QuestionSettings
import com.xw.repo.BubbleSeekBar
import per.goweii.anylayer.Layer

/**
 * Binds the question settings dialog of QuestionActivity (auto-next switch, font size, day or
 * night) the same way SingleQuestionActivity.showSettingsDialog does. The font size is posted at
 * once; the settings are stored under "question_setting" when the dialog closes.
 */
class SettingsDialogVisibleListener(private val activity: QuestionActivity) : Layer.OnVisibleChangeListener {

    /**
     * Parses afresh on each call. When nothing is stored, the default (auto-next on, font level 3,
     * day mode) is serialized and parsed straight back, so both paths go through the same parse.
     */
    private fun readSettings(): QuestionSettings = Gson().fromJson(
        activity.getLocalCache("question_setting", Gson().toJson(QuestionSettings(true, 3, false))),
        QuestionSettings::class.java
    )

    override fun onShow(layer: Layer) {
        val settings = readSettings()
        val seekBar = layer.getView<BubbleSeekBar>(R.id.seekBar)
        seekBar.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // Posts the mapped size at once for every change; the level itself is stored only
                // in onDismiss.
                postEvent(EventMessage.EventState.QUESTION_SETTING_FONT_SIZE, getFontSize(progress))
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {}

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {}
        }
        layer.getView<SuperTextView>(R.id.questionSetting).setSwitchIsChecked(settings.isAutoNext)
        seekBar.setProgress(settings.fontSizeLevel.toFloat())
        val dayIcon = layer.getView<ImageView>(R.id.dayIcon)
        val nightIcon = layer.getView<ImageView>(R.id.nightIcon)
        // The stored mode is set on the activity before switchNightMode draws the icons. The
        // darklyView overlay is changed only by the two click handlers below.
        activity.darkly = settings.darkly
        activity.switchNightMode(dayIcon, nightIcon)
        layer.getView<LinearLayout>(R.id.nightMode).setOnClickListener {
            activity.darkly = true
            activity.switchNightMode(dayIcon, nightIcon)
            activity.findViewById<View>(R.id.darklyView).visibility = View.VISIBLE
        }
        layer.getView<LinearLayout>(R.id.dayMode).setOnClickListener {
            activity.darkly = false
            activity.switchNightMode(dayIcon, nightIcon)
            activity.findViewById<View>(R.id.darklyView).visibility = View.GONE
        }
    }

    override fun onDismiss(layer: Layer) {
        // Only isAnswerCard is carried over from the stored value. The other three fields come
        // from the dialog's views and activity.darkly, so a mode picked by a tap is saved here.
        val old = readSettings()
        activity.localCache(
            "question_setting",
            Gson().toJson(
                QuestionSettings(
                    layer.getView<SuperTextView>(R.id.questionSetting).switchIsChecked,
                    layer.getView<BubbleSeekBar>(R.id.seekBar).progress,
                    activity.darkly,
                    old.isAnswerCard
                )
            )
        )
    }
}
