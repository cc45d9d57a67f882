/*
 * Shows the outcome of a question session and offers paid explanation videos for it. `onCreate`
 * reads the correct and wrong counts and the question ids from the intent, then fills in the
 * totals and the accuracy percentage. It shows the first a5 advertisement, or hides that area when
 * there is none. The ids are sent to `weakness` inside a coroutine in the view model's scope, and
 * the result fills a horizontal list. Tapping an unbought video opens a dialog that offers a
 * recharge when the coin balance is below the price, or a purchase through `buyVideo` otherwise; a
 * bought video opens in the player.
 */
package com.valtabex.android.haotiku.ui.test

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.shape.ShapeButton
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.utils.Arith
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionViewModel
import com.valtabex.android.haotiku.ui.test.video.VideoPlayerActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuyenmonkey.textdecorator.TextDecorator

import kotlinx.android.synthetic.main.activity_test_result.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import per.goweii.anylayer.AnyLayer

class TestResultActivity : BaseActivity() {
    /**
     * Question ids taken from the "ids" extra. They are assigned in `onCreate` before `initVideo`
     * reads them and are sent unchanged to the `weakness` request.
     */
    private lateinit var ids: java.util.ArrayList<Int>
    /**
     * Timestamp of the last click accepted by `isFastDoubleClick`. It starts at 0, so the first
     * call is always accepted.
     */
    var lastClickTime: Long = 0

    private val videoAdapter by lazy { VideoExplainVideoAdapter() }
    /**
     * The factory builds a new instance directly, without going through a ViewModelStore, so every
     * activity instance gets its own view model.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(QuestionViewModel::class.java)
    }

    /**
     * Holds the last non-empty video list. A purchase indexes it by adapter position, so it must
     * stay in the same order as the adapter's data.
     */
    var questionVideoList: List<QuestionVideoEntity> = arrayListOf()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_result)
        backLayout.setOnClickListener {
            onBackPressed()
        }
        ids = intent.getIntegerArrayListExtra("ids")
        loge("做题结果: $ids")
        val correctNum = intent.getIntExtra("correctNum", 0)
        val wrongNum = intent.getIntExtra("wrongNum", 0)
        // The total is derived from the two counts, not read from the intent; for example, 7
        // correct and 3 wrong give 10.
        val totalNum = correctNum + wrongNum
        val questionId = intent.getIntExtra("id", 0)
        wrongNumText.text = "${wrongNum}"
        totalNumText.text = "${totalNum}"
        if (totalNum != 0) {
            // Example: 7 correct out of 10 gives 0.7, which times 100 becomes 70, shown as "70%".
            // `toInt` drops any fraction. The zero check keeps an empty session from dividing by
            // zero.
            correctNumText.text = "${(Arith.div(correctNum.toDouble(), totalNum.toDouble(), 2) * 100).toInt()}%"
        } else {
            correctNumText.text = "0%"
        }
        // Only the first entry of the a5 slot is shown; when the slot is null or empty the ad area
        // is hidden.
        if (!App.advertise?.a5.isNullOrEmpty()) {
            val ad = App.advertise!!.a5!![0]
            loadImage(ad.image, adImage)
            adView.setOnClickListener {
                // The advertisement is read again at click time
                val current = App.advertise!!.a5!![0]
                // Every tap is reported before navigating. The callback does nothing.
                viewModel.getAdvertiseClick(current.id) {

                }
                // Only link types 1, 2 and 4 navigate. Any other value just reports the click.
                when (current.linkTo) {
                    1 -> {
                        startActivity<OpenVipActivity>()
                    }
                    2 -> {
                        // Here `url` holds a course id. A non-numeric value makes `toInt` throw.
                        startActivity<CourseDetailsActivity>("id" to current.url.toInt())
                    }
                    4 -> {
                        startActivity<DocumentWebPreviewActivity>("path" to current.url, "title" to current.title)
                    }
                }
            }
        } else {
            adView.visibility = View.GONE
        }
        initVideoRecycler()
        initVideo()

    }

    private fun initVideo() {
        // `requestFailed` is passed as the coroutine context, so a failure in the request or a
        // null `data` (through `!!`) goes to it instead of filling the list.
        viewModel.viewModelScope.launch(requestFailed) {
            ApiServiceClient.apiService.weakness(ids).data!!.let {
                // An empty result hides the whole video section, so the list never shows as an
                // empty strip.
                if (it.isNotEmpty()) {
                    questionVideoList = it
                    // The adapter gets a mutable copy, so its list and `questionVideoList` are
                    // separate objects with the same order.
                    videoAdapter.setNewInstance(questionVideoList.toMutableList())
                } else {
                    videoLayout.visibility = View.GONE
                }
            }
        }
    }


    /**
     * This is an inner class so its click handlers can reach the activity context, `viewModel` and
     * `questionVideoList`.
     */
    inner class VideoExplainVideoAdapter :
        BaseQuickAdapter<QuestionVideoEntity, BaseViewHolder>(R.layout.item_video_explain_video) {


        override fun convert(helper: BaseViewHolder, item: QuestionVideoEntity) {
            loadImage(item.thumbnail, helper.getView(R.id.image))
            helper.getView<ShapeButton>(R.id.coinText).text = "${item.coin}学习币"
            helper.getView<ShapeButton>(R.id.buyTag).visibility =
                if (item.isBuy) View.VISIBLE else View.GONE
            // The divider view is shown only under the last item; for example, with 3 videos only
            // position 2 shows it.
            helper.getView<View>(R.id.view).visibility =
                if (helper.adapterPosition == data.size - 1) View.VISIBLE else View.GONE

            helper.itemView.setOnClickListener {
                if (!item.isBuy) {
                    // The price is compared with the cached balance of the logged-in user. That
                    // requires `App.loginEntity` to be set, or `!!` throws.
                    if (App.loginEntity!!.user.coin < item.coin) {
                        //没有购买且余额不足
                        AnyLayer.dialog(this@TestResultActivity)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData {
                                val costText = it.getView<TextView>(R.id.costText)
                                val balanceText = it.getView<TextView>(R.id.balanceText)
                                TextDecorator.decorate(
                                    costText,
                                    "本视频需花费${item.coin}学习币，您当前学习币小于所需学习币"
                                )
                                    .setTextColor(
                                        R.color.learn_coin,
                                        "${item.coin}学习币"
                                    ).build()
                                TextDecorator.decorate(
                                    balanceText,
                                    "您当前学习币为${App.loginEntity!!.user.coin}学习币"
                                )
                                    .setTextColor(
                                        R.color.learn_coin,
                                        "${App.loginEntity!!.user.coin}学习币"
                                    ).build()
                                // In the low-balance dialog, the pay button opens the coin screen
                                // and leaves the dialog open.
                                val okText = it.getView<ShapeTextView>(R.id.pay)
                                okText.text = "充值"
                                okText.setOnClickListener {
                                    this@TestResultActivity.startActivity(MyCoinActivity::class.java)
                                }
                            }
                            .onClickToDismiss(R.id.close)
                            .show()
                    } else {
                        //没有购买余额充足
                        AnyLayer.dialog(this@TestResultActivity)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData { layer ->
                                val costText = layer.getView<TextView>(R.id.costText)
                                val balanceText = layer.getView<TextView>(R.id.balanceText)
                                // The same dialog layout is reused; only the button text and its
                                // action differ from the recharge case.
                                val okText = layer.getView<ShapeTextView>(R.id.pay)
                                okText.text = "购买"
                                okText.setOnClickListener {
                                    // The purchase result arrives as a Boolean in the callback,
                                    // and only true changes local state.
                                    viewModel.buyVideo(item.id, null) {
                                        if (it){
                                            toast("购买成功")
                                            playVideo(helper,item)
                                            // Marks the entry as bought and redraws the list, so
                                            // the buy tag appears and the next tap plays the video
                                            // directly. The position is read when the callback
                                            // runs, not when the item was bound.
                                            questionVideoList[helper.adapterPosition].isBuy = true
                                            notifyDataSetChanged()
                                            // The dialog closes 800 ms later, after the player has
                                            // already been started.
                                            okText.postDelayed({ layer.dismiss() }, 800)
                                        } else{
                                            toast("购买失败")
                                        }

                                    }

                                }
                                TextDecorator.decorate(
                                    costText,
                                    "本视频需花费${item.coin}学习币，确定购买吗?"
                                )
                                    .setTextColor(
                                        R.color.learn_coin,
                                        "${item.coin}学习币"
                                    ).build()
                                TextDecorator.decorate(
                                    balanceText,
                                    "您当前学习币为${App.loginEntity!!.user.coin}学习币"
                                )
                                    .setTextColor(
                                        R.color.learn_coin,
                                        "${App.loginEntity!!.user.coin}学习币"
                                    ).build()
                            }
                            .onClickToDismiss(R.id.close)
                            .show()
                    }
                } else {
                    //已经购买
                    playVideo(helper, item)
                }
            }
        }

        /**
         * Opens the player with the video's url, thumbnail, description as title, and id.
         */
        private fun playVideo(helper: BaseViewHolder, item: QuestionVideoEntity) {
            helper.itemView.context.startActivity<VideoPlayerActivity>(
                "url" to item.url,
                "img" to item.thumbnail,
                "title" to item.description,
                "id" to item.id
            )
        }

    }

    private fun initVideoRecycler() {
        // Videos scroll sideways in a single horizontal row.
        videoRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        videoRecycler.adapter = videoAdapter
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click, and only
     * accepted clicks move the timestamp. Example: accepted at t, then t+500 returns true, and
     * t+1000 returns false and becomes the new reference.
     */
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        if (time - lastClickTime < 1000) {
            return true
        }
        lastClickTime = time
        return false
    }
}
