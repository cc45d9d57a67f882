/*
 * Shows a paged, pull-to-refresh list of exam papers of one type and lets the user open or buy
 * each one. Pages come from RealTestPaperViewModel.pageExamPaper into the inner Adapter, and
 * pageNo is the state shared between onRefresh, which resets it, and getData, which advances it
 * before each request. A tap on an item either opens QuestionActivity straight away or first goes
 * through buyTestPaper. Which path it takes depends on the item's isBuy flag, its coin and vipCoin
 * prices and the logged-in user's vip flag. After a purchase the list is reloaded from page 1 and
 * an INFO_REFRESH event is posted.
 */
package com.valtabex.android.haotiku.ui.test.real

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
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.subZeroAndDot
import com.valtabex.android.common.widget.text.TagTextView
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ExamPaperEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.valtabex.android.haotiku.ui.test.upload.UploadTestPaperActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuyenmonkey.textdecorator.TextDecorator
import kotlinx.coroutines.cancelChildren
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Also acts as the SwipeRefreshLayout listener, so a pull gesture calls onRefresh directly.
 */
class RealTestPaperFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last page requested; 0 means nothing has been requested yet, because getData increments it
     * before calling the view model.
     */
    private var pageNo = 0
    /**
     * Built lazily once per fragment instance through the factory's create; its viewModelScope is
     * the scope cancelled in onDestroyView.
     */
    private val viewModel: RealTestPaperViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(RealTestPaperViewModel::class.java)
    }
    private val adapter: Adapter by lazy { Adapter() }

    companion object {
        private const val TYPE = "type"

        /**
         * getData reads the type with arguments!!, so the fragment must be created through this
         * method or the first load throws.
         */
        fun newInstance(type: Int): RealTestPaperFragment {
            val fragment = RealTestPaperFragment()
            val args = Bundle()
            args.putInt(TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_real_test_paper_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The loading indicator stays up until stopRefresh runs in the first page's callback.
        loading(true, "获取题目中...")
        // Must run before onRefresh, which relies on the adapter's load-more module and the views
        // found here.
        initRecyclerView()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels coroutines still running in the view model's scope once the view is gone.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    private fun getData() {
        // Example: after onRefresh pageNo goes 0 to 1, and each load-more call then asks for 2, 3
        // and so on.
        pageNo++
        viewModel.pageExamPaper(arguments!!.getInt(TYPE), pageNo) {
            stopRefresh()
            // The first page replaces the list, so stale rows from an earlier refresh are dropped;
            // later pages are appended.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list.toMutableList())
            } else {
                adapter.addData(it.list)
            }
            // When the page just loaded is the last one (for example, the third request with
            // totalPage 3), the upload footer is added and load-more is ended; passing true hides
            // the end view.
            if (it.totalPage == pageNo) {
                setFooter()
                adapter.loadMoreModule?.loadMoreEnd(true) //加载结束
            }
        }
    }

    override fun onRefresh() {
        // Load-more is switched off while page 1 is fetched so a scroll cannot start a second
        // request; stopRefresh switches it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.run {
            // Clears the old rows at once, so the empty view shows until the new data arrives.
            this.setNewInstance(null)
            notifyDataSetChanged()
        }
        pageNo = 0
        getData()
    }

    private fun initRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@RealTestPaperFragment.adapter

        }
        // The VIP promotion header is added for anyone whose vip flag is not true, including when
        // there is no login entity.
        if (App.loginEntity?.user?.vip != true) {
            val headView =
                View.inflate(activity, R.layout.head_true_vip8_layout, null)
            headView.setOnClickListener {
                startActivity(OpenVipActivity::class.java)
            }
            // The discount value is scaled by 10 and trimmed with subZeroAndDot; for example, 0.8
            // becomes 8.0 before trimming.
            headView.findViewById<TextView>(R.id.discount).text =
                (subZeroAndDot((App.loginEntity?.user?.vipDis?.times(10)).toString()) + "折")
            adapter.addHeaderView(headView)
        }
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))

        // Each load-more trigger fetches the next page through the same getData path as a refresh.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    private fun setFooter() {
        val footView: View =
            View.inflate(activity, R.layout.item_real_test_paper_upload, null)
        footView.findViewById<ShapeTextView>(R.id.uploadBtn).setOnClickListener {
            startActivity(UploadTestPaperActivity::class.java)
        }
        adapter.setFooterView(footView)
    }

    private fun stopRefresh() {
        // The spinner is hidden 800 ms later rather than at once.
        requireView()?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.run {
            postDelayed({ isRefreshing = false }, 800)
        }

        // Re-enables the load-more that onRefresh turned off, marks the current load as finished
        // and hides the loading indicator.
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
        loading(false)
    }

    inner class Adapter :
        BaseQuickAdapter<ExamPaperEntity, BaseViewHolder>(R.layout.item_real_test_paper),
        LoadMoreModule {
        /**
         * Binds one paper row: price labels, answered marker, name with its recommend tag, and the
         * click rule that decides between opening and buying.
         */
        override fun convert(helper: BaseViewHolder, item: ExamPaperEntity) {
            val nameText: TagTextView = helper.getView(R.id.recommend)
            val answeredText: TextView = helper.getView(R.id.isAnswer)
            val notVipMoney: TextView = helper.getView(R.id.notVipMoney)

            // VIP users see their VIP price, or a free label when vipCoin is 0. Non-VIP users also
            // see the VIP price, or a VIP-free label, shown as what membership would cost.
            val money: String =
                if (App.loginEntity?.user?.vip == true) {
                    if (item.vipCoin > 0) {
                        "VIP: ${subZeroAndDot((item.vipCoin).toString())} 学习币"
                    } else {
                        "免费"
                    }
                } else {
                    if (item.vipCoin > 0)
                        "VIP: ${subZeroAndDot((item.vipCoin).toString())} 学习币"
                    else
                        "VIP: 免费"
                }


            helper.setText(R.id.personCount, "${item.totalPeople}人已答")
                .setText(R.id.money, money)
            // The leading space separates the name from the tag drawn from item.recommend.
            nameText.setContentAndTag(" ${item.name}", mutableListOf(item.recommend))

            // INVISIBLE keeps the marker's space, so the row layout does not shift between
            // answered and unanswered items.
            answeredText.visibility = if (item.isAnswer) View.VISIBLE else View.INVISIBLE

            // A second price line with item.coin is shown only when coin is non-zero.
            if (item.coin != 0.0) {
                notVipMoney.visibility = View.VISIBLE
                notVipMoney.text = "会员: ${subZeroAndDot((item.coin).toString())}学习币"
            } else {
                notVipMoney.visibility = View.GONE
            }

            // Bought or answered papers hide every price view, overriding the visibility set just
            // above.
            if (item.isBuy || item.isAnswer) {
                helper.getView<ImageView>(R.id.moneyIcon).visibility = View.GONE
                helper.getView<TextView>(R.id.money).visibility = View.GONE
                notVipMoney.visibility = View.GONE
            } else {
                helper.getView<ImageView>(R.id.moneyIcon).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.money).visibility = View.VISIBLE
            }

            helper
                .itemView.setOnClickListener {
                    // Bought or zero-coin papers open directly. Otherwise VIP users pay vipCoin,
                    // or open directly if it is 0, and non-VIP users pay coin. Example: coin 5,
                    // vipCoin 2, VIP user gets a purchase dialog for 2.
                    if (item.isBuy || item.coin == 0.0) {
                        startQuestion(item)
                    } else {
                        //判断vip
                        if (App.loginEntity?.user?.vip == true) {
                            if (item.vipCoin == 0.0) {
                                startQuestion(item)
                            } else {
                                buyTestPaper(item, item.vipCoin)
                            }
                        } else {
                            buyTestPaper(item, item.coin)
                        }
                    }
                }
        }
    }

    /**
     * Compares the stored balance with the price. A smaller balance gets a recharge dialog;
     * otherwise the same layout is shown as a purchase confirmation. Both dialogs close via
     * R.id.close.
     */
    internal fun buyTestPaper(item: ExamPaperEntity, coin: Double) {
        if (App.loginEntity!!.user.coin < coin) {
            AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_learn_coin_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .bindData { layer ->
                    val costText = layer.getView<TextView>(R.id.costText)
                    val balanceText = layer.getView<TextView>(R.id.balanceText)
                    TextDecorator.decorate(costText, "本真题需花费${coin}学习币，您当前学习币小于所需学习币")
                        .setTextColor(R.color.learn_coin, "${coin}学习币")
                        .build()
                    TextDecorator.decorate(balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                        .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                        .build()
                    val buyText = layer.getView<ShapeTextView>(R.id.pay)
                    buyText.text = "充值"
                    buyText.setOnClickListener {
                        startActivity(MyCoinActivity::class.java)
                        // The dialog is dismissed one second after MyCoinActivity is started
                        // rather than immediately.
                        buyText.postDelayed({ layer.dismiss() }, 1000)
                    }
                }
                .onClickToDismiss(R.id.close)
                .show()
        } else {
            AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_learn_coin_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .bindData { layer: Layer ->
                    val costText = layer.getView<TextView>(R.id.costText)
                    val balanceText = layer.getView<TextView>(R.id.balanceText)
                    val buyText = layer.getView<ShapeTextView>(R.id.pay)
                    buyText.text = "购买"
                    buyText.setOnClickListener {
                        // On success the question screen opens, the list reloads from page 1 so
                        // isBuy is refreshed, and an INFO_REFRESH event is posted. The dialog
                        // closes one second after either result.
                        viewModel.buyTestPaper(item.id) {
                            if (it) {
                                activity!!.toast("购买成功")
                                startQuestion(item)
                                onRefresh()
                                postEvent(EventMessage.EventState.INFO_REFRESH, "")
                            } else {
                                activity!!.toast("购买失败")
                            }
                            buyText.postDelayed({ layer.dismiss() }, 1000)
                        }

                    }
                    TextDecorator.decorate(costText, "本真题需花费${coin}学习币，确定购买吗?")
                        .setTextColor(R.color.learn_coin, "${coin}学习币")
                        .build()
                    TextDecorator.decorate(balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                        .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币")
                        .build()
                }
                .onClickToDismiss(R.id.close)
                .show()
        }

    }

    /**
     * Opens QuestionActivity in test mode with source 6 and the paper id; nothing happens if the
     * fragment has no activity.
     */
    internal fun startQuestion(item: ExamPaperEntity) {
        activity?.run {
            startActivity<QuestionActivity>("isTest" to true, "source" to 6, "source_id" to item.id)
        }

    }
}
