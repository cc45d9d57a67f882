/*
 * Extension helpers that build and show AnyLayer dialogs and popups, a Matisse video chooser and a
 * CityPicker, hosted by an AppCompatActivity, Activity or BaseFragment. Each helper builds its
 * layer in one chained call: content layout, dimmed background, gravity, optional animator and
 * visibility listener, click bindings, and show() last. Button callbacks that return Boolean
 * decide whether the layer closes, so a caller can keep a dialog open by returning false. The city
 * pickers pass the picked city's name back through a callback. The chooser launches activities for
 * result, so its outcome arrives in the host activity's onActivityResult under request codes from
 * Constant.
 */
package com.valtabex.android.haotiku

import android.animation.Animator
import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.ui.test.video.RecordVideoHintActivity
import com.lxj.matisse.Matisse
import com.lxj.matisse.MimeType
import com.lxj.matisse.engine.impl.PicassoEngine
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity
import org.jetbrains.anko.startActivityForResult
import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Shows a centered hint dialog with two text lines and one button. The button runs func and
 * dismisses only when func returns true; the close view runs cancelFunc and then dismisses.
 * Example: with func = { false }, a tap leaves the dialog open.
 */
fun AppCompatActivity.showSimpleHintDialog(hintStr1:String="",hintStr2:String="",buttonText:String="确定",func:()->Boolean,cancelFunc:()->Unit={}) {
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_simple_hint_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { layer ->
            layer.getView<TextView>(R.id.hint1).text = hintStr1
            layer.getView<TextView>(R.id.hint2).text = hintStr2
            layer.getView<ShapeTextView>(R.id.button).apply {
                text = buttonText
                this.setOnClickListener {
                    // The caller decides about dismissal, so a failed check inside func can keep
                    // the dialog on screen.
                    val isDismiss = func()
                    if(isDismiss) layer.dismiss()
                }
            }
        }.onClick(Layer.OnClickListener { layer, _ ->
            cancelFunc()
            layer.dismiss()
        },R.id.close)
        .show()
}

/**
 * Fragment version of the one-button hint dialog. It attaches to the fragment's activity and takes
 * no cancel callback; the close view only dismisses, through onClickToDismiss.
 */
fun BaseFragment.showSimpleHintDialog(hintStr1:String="",hintStr2:String="",buttonText:String="确定",func:()->Boolean) {
    AnyLayer.dialog(activity)
        .contentView(R.layout.dialog_simple_hint_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { layer ->
            layer.getView<TextView>(R.id.hint1).text = hintStr1
            layer.getView<TextView>(R.id.hint2).text = hintStr2
            layer.getView<ShapeTextView>(R.id.button).apply {
                text = buttonText
                this.setOnClickListener {
                    val isDismiss = func()
                    if(isDismiss) layer.dismiss()
                }
            }
        }
        .onClickToDismiss(R.id.close)
        .show()
}

/**
 * Shows a static layout centered on a dimmed background. This helper wires no view in the layout
 * to close it.
 */
fun AppCompatActivity.showSimpleDialog(resLayout:Int) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { anyLayer ->
        }
        .show()
}

/**
 * Same as the one-argument version, plus a tap on dismissViewResId closes the layer.
 */
fun AppCompatActivity.showSimpleDialog(resLayout:Int,dismissViewResId:Int) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { anyLayer ->
        }
        .onClickToDismiss(dismissViewResId)
        .show()
}

/**
 * func runs from onDismiss, so it fires on every dismissal of the layer, not only on a tap on
 * dismissViewResId.
 */
fun AppCompatActivity.showSimpleDialog(resLayout:Int,dismissViewResId:Int,func:()->Unit) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
            }

            override fun onDismiss(layer: Layer) {
                func()
            }
        })
        .bindData { anyLayer ->
        }
        .onClickToDismiss(dismissViewResId)
        .show()
}


/**
 * Fragment counterpart of the one-argument showSimpleDialog, using the fragment's activity as
 * host.
 */
fun BaseFragment.showSimpleDialog(resLayout:Int) {
    AnyLayer.dialog(activity)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { anyLayer ->
        }
        .show()
}

/**
 * func is called from onDismiss, so it runs however the layer gets closed.
 */
fun BaseFragment.showSimpleDialog(resLayout:Int,dismissViewResId:Int,func:()->Unit) {
    AnyLayer.dialog(activity)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
            }

            override fun onDismiss(layer: Layer) {
                func()
            }
        })
        .onClickToDismiss(dismissViewResId)
        .show()
}

/**
 * Unlike the other dialogs, this one sets no background color. The layer closes itself 1500 ms
 * after it appears.
 */
fun BaseFragment.showAutoDismissSimpleDialog(resLayout:Int) {
    AnyLayer.dialog(activity)
            .contentView(resLayout)
            .gravity(Gravity.CENTER)
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    // Handler() with no argument binds to the calling thread's Looper, so onShow
                    // must run on a thread that has one, such as the UI thread.
                    Handler().postDelayed({ layer.dismiss() }, 1500)
                }

                override fun onDismiss(layer: Layer) {
                }
            })
            .show()
}

/**
 * Shows resLayout as a popup to the right of anchorView, vertically centered, sliding in and out
 * from the left, and dismisses it 1500 ms after showing. Because outsideInterceptTouchEvent is
 * false, touches outside the popup reach the views underneath.
 */
fun BaseFragment.showAutoDismissSimpleDialog(resLayout: Int,anchorView:View) {
    AnyLayer.popup(anchorView)
            .align(Align.Direction.HORIZONTAL, Align.Horizontal.TO_RIGHT, Align.Vertical.CENTER, false)
            .outsideInterceptTouchEvent(false)
            .contentView(resLayout)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftInAnim(target)
                }
                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    Handler().postDelayed({ layer.dismiss() }, 1500)
                }
                override fun onDismiss(layer: Layer) {
                }
            })
            .show()
}

/**
 * Bottom sheet with two actions that each dismiss the sheet after launching. R.id.photo opens
 * Matisse limited to MP4, AVI and MKV files; R.id.record starts RecordVideoHintActivity. Results
 * return to this activity's onActivityResult under VIDEO_REQUEST_CODE or
 * VIDEO_RECORD_REQUEST_CODE.
 */
fun Activity.showChooseDialog() {
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_choose_dialog_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }
        })
        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onDismiss(layer: Layer) {
            }
            override fun onShow(layer: Layer) {
            }
        }).onClick(Layer.OnClickListener { layer, _ ->
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.MP4, MimeType.AVI, MimeType.MKV))
                    .imageEngine(PicassoEngine())
                    .theme(R.style.Matisse_Dracula)
                    .forResult(Constant.VIDEO_REQUEST_CODE)
            layer.dismiss()
        },R.id.photo).onClick(Layer.OnClickListener { layer, _ ->
            startActivityForResult<RecordVideoHintActivity>(Constant.VIDEO_RECORD_REQUEST_CODE)
            layer.dismiss()
        },R.id.record)
        .onClickToDismiss(com.lxj.matisse.R.id.cancel).show()

}

/**
 * Opens CityPicker with the located city named by Constant.CITY_NAME and the hot cities from App.
 * Only a pick is forwarded, as the city's name; cancel and locate do nothing.
 */
fun BaseFragment.showCityPicker(onPickFunc:(str:String)->Unit){
    CityPicker.from(this)
        .enableAnimation(true)
        .setLocatedCity(LocatedCity(Constant.CITY_NAME, "", ""))
        .setHotCities(App.hotCities)
        .setOnPickListener(object : OnPickListener {
            override fun onPick(position: Int, data: City) {
                onPickFunc(data.name)
            }
            override fun onCancel() {
            }
            override fun onLocate() {
            }
        })
        .show()
}

/**
 * Activity version. The located city is a fixed literal with province and code rather than
 * Constant.CITY_NAME.
 */
fun AppCompatActivity.showCityPicker(onPickFunc:(str:String)->Unit){
    CityPicker.from(this)
            .enableAnimation(true)
            .setLocatedCity(LocatedCity("青岛市", "山东省", "0532"))
            .setHotCities(App.hotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {
                    onPickFunc(data.name)
                }
                override fun onCancel() {
                }
                override fun onLocate() {
                }
            })
            .show()
}

/**
 * Two-button variant in which each button runs its own callback and dismisses only on true. Both
 * callbacks default to { true }, so with defaults either button simply closes. The close view runs
 * cancelFunc and then dismisses.
 */
fun AppCompatActivity.showSimpleHint2Dialog(hintStr1:String="",hintStr2:String="",button1Text:String="直接退出",button2Text:String="交卷", func1:()->Boolean={true},func2:()->Boolean={true},cancelFunc:()->Unit={}) {
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_simple_hint2_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData { layer ->
            layer.getView<TextView>(R.id.hint1).text = hintStr1
            layer.getView<TextView>(R.id.hint2).text = hintStr2
            val button1 = layer.getView<ShapeTextView>(R.id.button1).apply {
                text = button1Text
            }
            val button2 = layer.getView<ShapeTextView>(R.id.button2).apply {
                text = button2Text
            }
            button1.setOnClickListener {
                val isDismiss = func1()
                if(isDismiss) layer.dismiss()
            }
            button2.setOnClickListener {
                val isDismiss = func2()
                if(isDismiss) layer.dismiss()
            }
        }.onClick(Layer.OnClickListener { layer, _ ->
            cancelFunc()
            layer.dismiss()
        },R.id.close)
        .show()
}

@JvmName("showChooseDialogOf")
fun showChooseDialog(activity: Activity) = activity.showChooseDialog()
