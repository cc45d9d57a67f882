/*
 * Lets the user apply for a job: they pick a position from a server-provided list, fill in name,
 * mobile number and description, and submit the form. The job list is fetched once in onCreate
 * into typeList. showPopup reads typeList each time the popup opens, and a tap on a row writes the
 * chosen position into typeText. submit validates every field, then sends them and closes the
 * screen only on a matching response code. Both network calls run in the view model's coroutine
 * scope with the shared requestFailed handler.
 */
package com.valtabex.android.haotiku.ui.my.recruitment

import android.animation.Animator
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_recruitment.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast
import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class RecruitmentActivity : BaseActivity() {
    /**
     * NewInstanceFactory simply instantiates the class, so each activity object gets its own view
     * model, used here only for its coroutine scope.
     */
    private val viewModel: RecruitmentViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(RecruitmentViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruitment)
        backLayout.setOnClickListener { onBackPressed() }
        // Replaces typeList with the fetched positions; a popup opened before this finishes shows
        // the earlier, initially empty, list.
        viewModel.viewModelScope.launch(requestFailed) {
            typeList = ApiServiceClient.apiService.getRecruitJob().data.toMutableList()
        }
        typeLayout.setOnClickListener {
            showPopup()
        }
        submit.setOnClickListener { submit() }
    }


    /**
     * Checks run in a fixed order: position, name, mobile blank, mobile format, description. The
     * first failure shows a toast and returns without sending anything.
     */
    private fun submit() {
        if (typeText.text.toString().isBlank()) {
            toast("请先选择职位")
            return
        }
        if (name.text.toString().isBlank()) {
            toast("请填写姓名")
            return
        }
        if (mobile.text.toString().isBlank()) {
            toast("请填写手机号")
            return
        }
        if (!mobile.text.toString().isMobileNO()) {
            toast("请填写正确手机号")
            return
        }
        if (description.text.toString().isBlank()) {
            toast("请填写描述")
            return
        }
        loading(this,true)
        // The field texts are copied before launching, so the request carries what was on screen
        // at the moment of submission.
        val job = typeText.text.toString()
        val nameText = name.text.toString()
        val mobileText = mobile.text.toString()
        val descriptionText = description.text.toString()
        viewModel.viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.addRecruit(job, mobileText, nameText, descriptionText)
            // The loading indicator is hidden and the server message shown; the activity finishes
            // only when the code equals 1000, otherwise the form stays for another attempt.
            loading(this@RecruitmentActivity, false)
            toast(result.message)
            if (result.code == 1000) {
                finish()
            }
        }
    }

    /**
     * Reassigned as a whole by the fetch in onCreate rather than filled in place.
     */
    var typeList: MutableList<String> = ArrayList()
    inner class PopupAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_layout, list) {
        // Puts each position string into the row's content view.
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.content, item)
        }

    }
    private fun showPopup() {
        // Popup is anchored to typeLayout, placed below it, centred horizontally, and slides in
        // from and out to the top.
        val anyLayer = AnyLayer.popup(typeLayout)
            .contentClip(true)
            .direction(Align.Direction.VERTICAL)
            .horizontal(Align.Horizontal.CENTER)
            .vertical(Align.Vertical.BELOW)
            .inside(true)
            .contentView(R.layout.dialog_single_list)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            })
        anyLayer.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            // A new adapter is built on every show, so the list reflects typeList at that moment;
            // the arrow icon flips to point up.
            override fun onShow(layer: Layer) {
                typeIcon.setBackgroundResource(R.drawable.ic_arrow_drop_up_w_24dp)
                val rv = layer.getView<RecyclerView>(R.id.list)
                rv.layoutManager = LinearLayoutManager(this@RecruitmentActivity)
                val adapter = PopupAdapter(typeList)
                rv.adapter = adapter
                // Choosing a row sets typeText, which submit requires to be non-blank, and then
                // closes the popup.
                adapter.setOnItemClickListener { _, _, position ->
                    typeText.text = adapter.data[position]
                    layer.dismiss()
                }
            }

            // Restores the down arrow however the popup was closed.
            override fun onDismiss(layer: Layer) {
                typeIcon.setBackgroundResource(R.drawable.ic_arrow_drop_down_w_24dp)
            }
        }).show()
    }

}
