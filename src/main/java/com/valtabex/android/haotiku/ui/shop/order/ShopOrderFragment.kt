/*
 * Shows one type of order as a paged list with pull-to-refresh, and lets the user act on each
 * order through dialogs and other screens. onViewCreated sets up the list, reads the order type
 * and calls onRefresh; onRefresh resets pageNo and the adapter, then getData asks the view model
 * for the next page and fills or extends the adapter. Scrolling to the end calls getData again
 * through the load-more module, so pageNo and the adapter are the state that refresh and paging
 * share. Row actions ask the view model to change an order and then call onRefresh, or open
 * another screen with request code 1000 and reload the list when it returns result 1001.
 */
package com.valtabex.android.haotiku.ui.shop.order

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.LogisticsStatusEntity
import com.valtabex.android.haotiku.api.MallOrderList
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

import per.goweii.anylayer.AnyLayer

class ShopOrderFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Arguments key for the order type; onViewCreated reads it back with !!, so a fragment
         * must be built through newInstance or it crashes there.
         */
        private const val TYPE = "type"
        fun newInstance(type: Int): ShopOrderFragment {
            val fragment = ShopOrderFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The view model is created directly by the factory and is not put in a ViewModelStore, so
     * nothing clears it automatically; onDestroyView cancels its coroutines by hand.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }
    /**
     * Stays 0 until onViewCreated reads it from the arguments; every list request and the detail
     * screen's "state" extra use this value.
     */
    private var orderType: Int = 0
    private val adapter by lazy { Adapter() }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop_order_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        // Must be set before onRefresh, because getData sends orderType with the very first page
        // request.
        orderType = arguments!!.getInt(TYPE)
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels coroutines still running in the view model's scope, such as the logistics
        // request below, so they do not finish after the view is gone; requireView throws once the
        // view is null.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    private fun initRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this@ShopOrderFragment)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The adapter shows this view in place of rows whenever its data is empty, for example
        // right after onRefresh clears it.
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getData()
            }
        })
        // Turns load-more off while the loaded rows do not fill the screen, so a short first page
        // does not trigger an extra request at once.
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    /**
     * Number of the last page requested; 0 means none yet, so the next getData asks for page 1.
     */
    private var pageNo = 0
    override fun onRefresh() {
        // Hides the spinner at once; the list itself shows that a reload is under way, because it
        // is emptied just below.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
        // Load-more stays off while the list is empty, so an empty list cannot start a page-2
        // request before page 1 arrives; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }

    private fun getData() {
        // pageNo is raised before the request is sent, and the callback below reads it to decide
        // whether to replace or append the data.
        pageNo++
        viewModel.getOrderList(pageNo, orderType) {
            stopRefresh()
            // Page 1 replaces the whole list and any later page is appended, so a refresh never
            // shows stale rows.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // Example: with totalPage 3, pages 1 and 2 leave load-more open, and the reply for
            // page 3 ends it. stopRefresh runs first, so loadMoreEnd wins over its
            // loadMoreComplete.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }

        }
    }

    /**
     * Reached from every reply to getData: it finishes the current load-more round and lets the
     * module ask for the next page.
     */
    private fun stopRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.let { layout ->
            layout.postDelayed({
                layout.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    inner class Adapter :
        BaseQuickAdapter<MallOrderList, BaseViewHolder>(R.layout.item_shop_order_layout),
        LoadMoreModule {
        /**
         * Each status branch sets all six action buttons, because recycled holders keep the
         * visibility from the last order they showed. Example: status 1 shows only cancel_order,
         * status 2 only apply_return, and status 5 both delete_order and look_order_return_detail.
         */
        override fun convert(holder: BaseViewHolder, item: MallOrderList) {
            if (item.status.value == 1) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            } else if (item.status.value == 2) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.VISIBLE
            } else if (item.status.value == 3) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            } else if (item.status.value == 4) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            } else if (item.status.value == 5) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            } else if (item.status.value == 6) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                // For status 6 the logistics button depends on isElec: 1 hides it and any other
                // value shows it.
                if (item.isElec == 1) {//电子书
                    holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                } else {
                    holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.VISIBLE
                }
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.VISIBLE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            } else if (item.status.value == 7) {
                holder.getView<ShapeTextView>(R.id.cancel_order).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.confirm_goods).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.delete_order).visibility = View.VISIBLE
                if (item.isElec == 1) {//电子书
                    holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.GONE
                } else {
                    holder.getView<ShapeTextView>(R.id.look_logistics).visibility = View.VISIBLE
                }
                holder.getView<ShapeTextView>(R.id.look_order_return_detail).visibility = View.GONE
                holder.getView<ShapeTextView>(R.id.apply_return).visibility = View.GONE
            }
            item.picUrl.loadImage(holder.getView<ImageView>(R.id.order_image))
            holder.setText(R.id.order_number, "订单编号：${item.orderNo}")
                .setText(R.id.title, item.bookName)
                .setText(R.id.price, item.price.toString())
                .setText(R.id.total_price, item.totalAmount.toString())
                .setText(R.id.goods_num, "x${item.count}")
                .setText(R.id.order_status, item.status.name)
            // The tag is "电子书" only when isElec is 1; every other value shows "纸质书".
            if (item.isElec == 1) {
                holder.setText(R.id.order_tag, "电子书")
            } else {
                holder.setText(R.id.order_tag, "纸质书")
            }
            // Opens the detail screen with the order id and this list's type; onActivityResult
            // reloads the list if that screen returns 1001.
            holder.itemView.setSafeListener {
                val intent = Intent()
                activity?.let { intent.setClass(it, ShopOrderDetailsActivity::class.java) }
                intent.putExtra("id", item.id)
                intent.putExtra("state", orderType)
                startActivityForResult(intent, 1000)
            }
            holder.getView<View>(R.id.cancel_order).setSafeListener {
                // The order is cancelled only after the positive button is pressed, and the list
                // reloads from page 1 once the view model's callback runs.
                activity?.alert("您确定要取消订单吗？") {
                    positiveButton(android.R.string.yes) {
                        viewModel.cancelOrder(item.id) {
                            onRefresh()
                        }
                    }
                    negativeButton(android.R.string.no) {
                    }
                }?.show()
            }
            holder.getView<View>(R.id.confirm_goods).setSafeListener {
                confirmPrompt(item.id)
            }
            holder.getView<View>(R.id.look_logistics).setSafeListener {
                showLogisticsDialog(item.id)
            }
            holder.getView<View>(R.id.delete_order).setSafeListener {
                // Deletion goes through the same confirm-then-reload path as cancelling.
                activity?.alert("您确定要删除订单吗？") {
                    positiveButton(android.R.string.yes) {
                        viewModel.deleteOrder(item.id) {
                            onRefresh()
                        }
                    }
                    negativeButton(android.R.string.no) {
                    }
                }?.show()
            }
            holder.getView<View>(R.id.apply_return).setSafeListener {
                val intent = Intent()
                activity?.let { intent.setClass(it, ApplyReturnActivity::class.java) }
                intent.putExtra("id", item.id)
                // The total is sent as a string, so the receiving screen reads it back with
                // getStringExtra.
                intent.putExtra("money", item.totalAmount.toString())
                startActivityForResult(intent, 1000)
            }
            // Sends the refund fields already stored in this list item, so this screen makes no
            // extra request for them.
            holder.getView<View>(R.id.look_order_return_detail).setSafeListener {
                val intent = Intent()
                activity?.let { intent.setClass(it, ReturnApplyDetailActivity::class.java) }
                intent.putExtra("money", item.totalAmount.toString())
                intent.putExtra("reason", item.refundReason)
                intent.putExtra("desc", item.refundRemark)
                intent.putExtra("number", item.orderNo)
                intent.putExtra("applyTime", item.refundApplyTime)
                intent.putExtra("refundStatus", item.refundStatus)
                intent.putExtra("id", item.id)
                startActivityForResult(intent, 1000)
            }
        }
    }

    /**
     * Shows a dialog asking whether the goods have arrived; only its "确认" button calls
     * confirmOrder, and the close view just dismisses it.
     */
    fun confirmPrompt(id: Int) {
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_simple_hint_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData { layer ->
                val hint1 = layer.getView<TextView>(R.id.hint1)
                hint1.text = "您确认货已经收到了吗？"
                val hint2 = layer.getView<TextView>(R.id.hint2)
                // The layout's second hint line is blanked, because this prompt needs only one
                // line.
                hint2.text = ""
                val button = layer.getView<ShapeTextView>(R.id.button)
                button.text = "确认"
                button.setOnClickListener {
                    // The callback shows the server's message as a toast and reloads the list.
                    viewModel.confirmOrder(id) {
                        activity?.toast(it.message)
                        onRefresh()
                    }
                    // The dialog closes as soon as the button is tapped, without waiting for the
                    // confirm request.
                    layer.dismiss()
                }
            }
            .onClickToDismiss(R.id.close)
            .show()
    }

    /**
     * Opens a dialog and fills its list with the tracking steps of the given order id.
     */
    fun showLogisticsDialog(id: Int) {
        AnyLayer.dialog(activity)
            .contentView(R.layout.dialog_logistics_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData {
                val recyclerView = it.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // The request runs in the view model's scope with requestFailed added to its
                // context, so onDestroyView also cancels it.
                viewModel.viewModelScope.launch(requestFailed) {
                    val data = ApiServiceClient.apiService.getExpressInfo(id).data
                    // The list has no adapter until this reply arrives; the dialog's rows appear
                    // only after that.
                    recyclerView.adapter = LogisticsAdapter(data.result.list)
                }
            }
            .onClickToDismiss(R.id.close)
            .show()
    }

    /**
     * Each row shows one tracking step's time and status text. The list is copied into a mutable
     * list, as the base adapter's constructor requires.
     */
    inner class LogisticsAdapter(list: List<LogisticsStatusEntity>) :
        BaseQuickAdapter<LogisticsStatusEntity, BaseViewHolder>(
            R.layout.item_logistics_layout,
            list.toMutableList()
        ) {
        override fun convert(holder: BaseViewHolder, item: LogisticsStatusEntity) {
            holder.setText(R.id.time, item.time)
                .setText(R.id.text, item.status)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 is shared by the detail, apply-return and return-detail screens, so a
        // 1001 result from any of them reloads the list.
        if (requestCode == 1000 && resultCode == 1001) {
            onRefresh()
        }
    }
}

// Click listener that ignores a click coming within 500 ms of the previous one
private inline fun View.setSafeListener(crossinline action: () -> Unit) {
    // Each call makes its own lastClick starting at 0, so the first click on a view always passes.
    // convert calls this again on every bind, which resets lastClick for that view.
    var lastClick = 0L
    setOnClickListener {
        val interval = System.currentTimeMillis() - lastClick
        // lastClick is updated even when a click is ignored, so steady tapping stays blocked.
        // Example: taps at 0, 300 and 600 ms after a passing one are all dropped, because each
        // comes 300 ms after the tap before it.
        lastClick = System.currentTimeMillis()
        if (interval < 500) return@setOnClickListener
        action()
    }
}
