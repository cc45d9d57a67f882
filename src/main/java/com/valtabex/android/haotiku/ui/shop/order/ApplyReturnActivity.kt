/*
 * Lets the user request a refund for an order. It shows the amount passed in the launching intent
 * and loads the refund reasons through ShopViewModel. It offers those reasons in a bottom dialog,
 * and the chosen reason is copied into the reason field. The submit button reads that field and
 * the description box, then calls orderReturn with the intent's order id. The dialog is held in
 * anyLayer so that both its close button and the reason adapter can dismiss it. The field's text
 * is the only record of which reason was chosen.
 */
package com.valtabex.android.haotiku.ui.shop.order

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class ApplyReturnActivity : BaseActionBarActivity() {
    lateinit var anyLayer: Layer
    /**
     * NewInstanceFactory creates the model directly, so the instance belongs to this activity
     * object and is not kept in a ViewModelStore.
     */
    val viewModel: ShopViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }
    private val selectReasonList=ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_return)
        setActionBarTitle("申请退款")
        val tvReturnMoney=findViewById<TextView>(R.id.tv_return_money)
        tvReturnMoney.text=intent.getStringExtra("money")
        // The reason field gets its click listener only after the reasons callback arrives. The
        // result is captured in this closure and reused on every tap.
        viewModel.getRefundReason { result ->
            val tvReturnReason=findViewById<TextView>(R.id.tv_return_reason)
            tvReturnReason.setOnClickListener {
                // Each tap builds a new dialog and replaces anyLayer, so later dismiss calls
                // target the newest one.
                anyLayer = AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_return_dialog_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.BOTTOM)
                    .contentAnimator(object : Layer.AnimatorCreator {
                        override fun createInAnimator(target: View): Animator {
                            return AnimatorHelper.createBottomInAnim(target)
                        }
                        override fun createOutAnimator(target: View): Animator {
                            return AnimatorHelper.createBottomOutAnim(target)
                        }
                    }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                        override fun onShow(layer: Layer) {
                            // The reason list and the close button are wired each time the layer
                            // shows, using the reasons captured from the callback.
                            val rvReturnReason = layer.getView<RecyclerView>(R.id.rv_return_reason)
                            val close = layer.getView<TextView>(R.id.btn_close)
                            rvReturnReason.layoutManager=LinearLayoutManager(this@ApplyReturnActivity)
                            rvReturnReason.adapter=Adapter(result.data)
                            close.setOnClickListener {
                                anyLayer.dismiss()
                            }
                        }

                        override fun onDismiss(layer: Layer) {
                        }
                    })
                anyLayer.show()
            }
        }
        // Submit handling is wired at once, whether or not the reasons have loaded yet.
        commitReturnApply()

    }
    private fun commitReturnApply(){
        findViewById<ShapeTextView>(R.id.stv_apply_return).setOnClickListener {
            val tvReturnReason=findViewById<TextView>(R.id.tv_return_reason)
            // The placeholder text 请选择 means no reason has been picked, so a toast blocks
            // submission. Any other text counts as a chosen reason.
            if("请选择"==tvReturnReason.text.toString()){
                toast("请选择退款原因")
            }else{
                // The order id defaults to 0 if the intent has no id extra. In the callback the
                // message is toasted, result code 1001 is set for the caller and the screen
                // closes.
                viewModel.orderReturn(intent.getIntExtra("id",0),findViewById<EditText>(R.id.edt_input_desc).text.toString(),findViewById<TextView>(R.id.tv_return_reason).text.toString()){
                    toast(it.message)
                    setResult(1001)
                    finish()
                }
            }
        }

    }
    /**
     * The reasons are copied into a mutable list for the adapter. Each row is a CheckBox labelled
     * with one reason.
     */
    inner class Adapter(list:List<String>):BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_return_reason,list.toMutableList()){
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.cb_reason,item)
            val cbReason=holder.getView<CheckBox>(R.id.cb_reason)
            cbReason.setOnClickListener{
               // Tapping a row writes its label into the reason field, which the submit check and
               // orderReturn later read, and then closes the dialog.
               findViewById<TextView>(R.id.tv_return_reason).text=cbReason.text.toString()
                anyLayer.dismiss()
            }
        }

    }
}
