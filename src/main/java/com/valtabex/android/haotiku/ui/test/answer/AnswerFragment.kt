/*
 * Shows a paged list of question asks for one QuestionEntity and type, loaded from the API with
 * pull-to-refresh and load-more, and lets the user open an ask or pay learning coins to view its
 * answer. onViewCreated sets up the RecyclerView and calls onRefresh, which clears the adapter,
 * resets pageNo and calls getData. getData fetches the next page and either replaces or appends
 * rows, and stopRefresh re-arms load-more. Each purchase dialog layer is recorded in layers and
 * dismissed in onStop. An ASK_ANSWER event, which a successful purchase here also posts, reloads
 * the list from page 1.
 */
package com.valtabex.android.haotiku.ui.test.answer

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.tuyenmonkey.textdecorator.TextDecorator
import kotlinx.android.synthetic.main.fragment_answer_layout.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class AnswerFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        private const val ENTITY = "entity"
        private const val TYPE = "type"
        /**
         * The type and entity are stored in the arguments Bundle, and onCreate reads them back
         * with !!, so a fragment created without this factory throws in onCreate.
         */
        fun newInstance(type: Int, entity: QuestionEntity) =
            AnswerFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                    putSerializable(ENTITY, entity)
                }
            }
    }

    /**
     * Assigned in onCreate from the arguments, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var entity: QuestionEntity
    /**
     * Last page requested, where 0 means none yet; getData increments it before the request, so
     * the first request asks for page 1.
     */
    private var pageNo: Int = 0
    private var type: Int = 0
    /**
     * Built directly by NewInstanceFactory.create rather than through a ViewModelProvider owner,
     * so each fragment instance gets its own new AnswerViewModel; only its viewModelScope is used
     * here, to launch requests.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(AnswerViewModel::class.java) }
    /**
     * Every dialog layer bound in showBuyAskDialog is added here so that onStop can dismiss all of
     * them at once.
     */
    internal val layers= mutableListOf<Layer>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
        entity = arguments!!.getSerializable(ENTITY) as QuestionEntity
        type = arguments!!.getInt(TYPE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_layout, container, false)
    }

    private val adapter by lazy { Adapter() }

    /**
     * Runs on the main thread; only ASK_ANSWER is handled, and it reloads from page 1, while every
     * other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.ASK_ANSWER -> onRefresh()
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        initRecyclerView()

        onRefresh()
    }

    /**
     * Load-more is disabled and the rows are cleared before pageNo is reset, so a load-more
     * callback cannot append a later page while page 1 is still being fetched.
     */
    override fun onRefresh() {
        refreshLayout?.isRefreshing = false
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        pageNo = 0
        getData()
    }
    override fun onStop() {
        super.onStop()
        layers.forEach {
            it.dismiss()
        }
    }
    /**
     * Example: after onRefresh, pageNo becomes 1 and the response replaces the rows; each
     * load-more then raises pageNo to 2, 3 and so on, and those rows are appended. An exception,
     * including a null data hitting !!, goes to the requestFailed context and skips the rest of
     * the block.
     */
    private fun getData() {
        pageNo++
        viewModel.viewModelScope.launch(requestFailed) {
            val response =
                ApiServiceClient.apiService.questionAsk(entity.id, type, pageNo).data!!
            // Runs before the rows are set; it hides the spinner after a delay and lets load-more
            // fire again.
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(response.list.toMutableList())
            } else {
                adapter.addData(response.list)
            }
            // Example: with totalPage 3, the third response ends load-more, and loadMoreEnd(false)
            // keeps the end footer visible; any other page leaves load-more armed by stopRefresh.
            if (response.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * The spinner is cleared after 800 ms through the view's handler; loadMoreComplete lets the
     * next scroll to the bottom call getData again.
     */
    internal fun stopRefresh() {
        refreshLayout?.run {
            postDelayed({
                isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * refreshLayout and recyclerView come from the synthetic layout import, so this must run only
     * after the view is inflated, which is why onViewCreated calls it.
     */
    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        // Each load-more request simply asks getData for the page after pageNo.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
    }

    inner class Adapter : BaseQuickAdapter<QuestionAskEntity, BaseViewHolder>(
        R.layout.item_answer_layout
    ), LoadMoreModule {
        /**
         * Status 1 is a pending ask and status 2 is an answered one; for any other status the
         * button text, the visibility of the answer count and the coin text are not set, so a
         * recycled row keeps its previous values.
         */
        override fun convert(helper: BaseViewHolder, item: QuestionAskEntity) {
            item.userIcon.loadImage(helper.getView<ImageView>(R.id.icon))
            helper.setText(R.id.userNameText, "用户${item.userName} 提问")
                .setText(R.id.answerNumText, "${item.answerNum}人已答")
            helper.getView<ExpandableTextView>(R.id.expandableTextView).setContent(item.content)
            val button = helper.getView<ShapeTextView>(R.id.button)
            when (item.status) {
                //待回答
                1 -> {
                    button.text = if (item.isAnswered) "已答过" else "我要解答"
                    helper.getView<ImageView>(R.id.answerNumIcon).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.answerNumText).visibility = View.VISIBLE
                    // A pending ask shows its coin value with a currency sign, while an answered
                    // ask shows the same field as a learning-coin price.
                    helper.setText(R.id.coinTextView, "￥${item.coin}")
                }
                //已回答
                2 -> {
                    button.text = if (item.isBuy)
                        "查看"
                    else "付费查看"
                    helper.getView<ImageView>(R.id.answerNumIcon).visibility = View.GONE
                    helper.getView<TextView>(R.id.answerNumText).visibility = View.GONE
                    helper.setText(R.id.coinTextView, "${item.coin}学习币")
                }
            }
            // A status 1 ask always opens ResponseActivity with the question shown; a status 2 ask
            // opens it only if isBuy is true, and otherwise goes to the purchase dialog.
            helper.itemView.setOnClickListener {
                when (item.status) {
                    1 -> {
                        //待回答
                        activity?.startActivity<ResponseActivity>(
                            "id" to item.id,
                            "isShowQuestion" to true,
                            "isAnswered" to item.isAnswered

                        )
                    }
                    2 -> {
                        //已回答
                        if (item.isBuy) {
                            activity?.startActivity<ResponseActivity>(
                                "id" to item.id,
                                "isBuy" to true

                            )
                        } else
                            showBuyAskDialog(item)
                    }
                }
            }
        }
    }

    /**
     * Compares the logged-in user's coin balance with the price: with a balance of 5 and a price
     * of 10 the recharge dialog opens, while a balance of 10 reaches the buy branch, because only
     * a strictly smaller balance blocks buying. loginEntity!! throws if no user is logged in.
     */
    internal fun showBuyAskDialog(item: QuestionAskEntity) {
        if (App.loginEntity!!.user.coin<item.coin) {
            AnyLayer.dialog(activity)
                    .contentView(R.layout.dialog_learn_coin_hint_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .bindData {
                        // Recording the layer here lets onStop dismiss the dialog if the fragment
                        // stops while it is open.
                        layers.add(it)
                        val costText = it.getView<TextView>(R.id.costText)
                        val balanceText = it.getView<TextView>(R.id.balanceText)
                        TextDecorator.decorate(
                                costText, "查看本问答需花费"+item.coin+"学习币，您当前学习币小于所需学习币"
                        ).setTextColor(
                                R.color.learn_coin,
                                "${item.coin}学习币"
                        ).build()

                        TextDecorator.decorate(
                                balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币"
                        ).setTextColor(
                                R.color.learn_coin,
                                "${App.loginEntity!!.user.coin}学习币"

                        ).build()
                        it.getView<ShapeTextView>(R.id.pay).run {
                            text = "充值"
                            // "it" below is the dialog layer
                            setOnClickListener { _ ->
                                startActivity(MyCoinActivity::class.java)

                                // The dialog is dismissed one second after MyCoinActivity is
                                // started, through the button view's handler.
                                postDelayed({
                                    it.dismiss()
                                }, 1000)
                            }

                        }
                    }.onClickToDismiss(R.id.close)
                    .show()
        }else{
            AnyLayer.dialog(activity)
                    .contentView(R.layout.dialog_learn_coin_hint_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .bindData {
                        layers.add(it)
                        val costText = it.getView<TextView>(R.id.costText)
                        val balanceText = it.getView<TextView>(R.id.balanceText)
                        it.getView<ShapeTextView>(R.id.pay).run {
                            text = "购买"
                            // "it" below is the dialog layer
                            setOnClickListener { _ ->
                                viewModel.viewModelScope.launch(requestFailed) {
                                    // The cast throws if data is null or not a Boolean, and that
                                    // exception goes to requestFailed; true means the purchase
                                    // succeeded.
                                    val response =
                                            ApiServiceClient.apiService.buyQuestionAsk(
                                                    item.id
                                            ).data as Boolean
                                    if (response) {
                                        activity?.toast("购买成功")
                                        activity?.startActivity<ResponseActivity>(
                                                "id" to item.id,
                                                "isBuy" to true
                                        )
                                        // ASK_ANSWER makes this fragment reload, so the bought ask
                                        // shows as viewable; INFO_REFRESH is posted for other
                                        // subscribers.
                                        postEvent(EventMessage.EventState.ASK_ANSWER, "")
                                        postEvent(EventMessage.EventState.INFO_REFRESH, "")
                                        // The same one-second delayed dismiss as in the recharge
                                        // dialog, and it runs only after a successful purchase.
                                        postDelayed({
                                            it.dismiss()
                                        }, 1000)

                                    } else {
                                        activity?.toast("购买失败")
                                    }
                                }

                            }
                        }
                        TextDecorator.decorate(
                                costText, "本问答需花费"+item.coin+"学习币，确定购买吗?"
                        ).setTextColor(
                                R.color.learn_coin,
                                "${item.coin}学习币"
                        ).build()

                        TextDecorator.decorate(
                                balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币"
                        ).setTextColor(
                                R.color.learn_coin,
                                "${App.loginEntity!!.user.coin}学习币"

                        ).build()

                    }.onClickToDismiss(R.id.close)
                    .show()
        }
    }
}
