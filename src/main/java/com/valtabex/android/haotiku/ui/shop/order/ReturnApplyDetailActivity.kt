/*
 * Shows a read-only summary of an existing refund request, filled from intent extras, and lets the
 * user withdraw it while it is under review. The refundStatus extra sets the status text, the icon
 * and whether the withdraw button is visible. Withdrawing calls revokeReturnApply with the id
 * extra and closes the screen when the callback returns.
 */
package com.valtabex.android.haotiku.ui.shop.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import org.jetbrains.anko.toast

class ReturnApplyDetailActivity : BaseActionBarActivity() {
    val viewModel: ShopViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_apply_detail)
        setActionBarTitle("退款申请")
        // Status 0, which is also the default when the extra is missing, means under review and
        // shows the withdraw button. Status 1 shows approved and hides the button. Any other value
        // leaves the inflated layout unchanged.
        if(intent.getIntExtra("refundStatus",0)==0){
            findViewById<TextView>(R.id.tv_return_status).text="退款审核中"
            findViewById<ImageView>(R.id.iv_state_icon).setBackgroundResource(R.mipmap.icon_shenhezhong)
            findViewById<ShapeTextView>(R.id.stv_no_apply).visibility=View.VISIBLE
        }else if(intent.getIntExtra("refundStatus",0)==1){
            findViewById<TextView>(R.id.tv_return_status).text="通过"
            findViewById<ImageView>(R.id.iv_state_icon).setBackgroundResource(R.mipmap.icon_chengong)
            findViewById<ShapeTextView>(R.id.stv_no_apply).visibility=View.GONE
        }
        findViewById<TextView>(R.id.tv_return_money).text=intent.getStringExtra("money")
        findViewById<TextView>(R.id.tv_return_reason).text=intent.getStringExtra("reason")
        findViewById<TextView>(R.id.tv_return_desc).text=intent.getStringExtra("desc")
        findViewById<TextView>(R.id.tv_return_number).text=intent.getStringExtra("number")
        findViewById<TextView>(R.id.tv_apply_time).text=intent.getStringExtra("applyTime")
        findViewById<ShapeTextView>(R.id.stv_no_apply).setOnClickListener {
            // The id defaults to 0 if the extra is absent. In the callback the message is toasted,
            // result code 1001 is set for the caller and the activity finishes.
            viewModel.revokeReturnApply(intent.getIntExtra("id",0)){
                toast(it.message)
                setResult(1001)
                finish()
            }
        }
    }

}
