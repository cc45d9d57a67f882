/*
 * Shows the user's favourited questions grouped by type, lets them pick types and export those
 * types as one PDF that may cost learning coins, then opens it in a preview screen. Counts come
 * from the view model into the adapter, and swipe-to-refresh reloads them. The action bar toggles
 * edit mode, which shows the radio icons and the bottom bar. In edit mode, row taps and the
 * select-all button fill selectedList; outside it, a row tap opens that type's questions. Export
 * first asks the view model whether payment is needed, may show a recharge or buy dialog, and then
 * export() builds the download URL from selectedList.
 */
package com.valtabex.android.haotiku.ui.test.collection

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionTypeCountEntity
import com.valtabex.android.haotiku.ui.my.coin.MyCoinActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentX5PreviewActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tuyenmonkey.textdecorator.TextDecorator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONException
import org.json.JSONObject
import per.goweii.anylayer.AnyLayer
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file

class CollectionQuestionActivity : BaseActionBarActivity(), ValueCallback<String> {

    private val adapter: Adapter by lazy {
        Adapter()
    }
    /**
     * Whether the last select-all press selected every non-empty type; the next press clears the
     * selection and resets the flag. Tapping single rows does not change it.
     */
    private var isAllCheck = false


    /**
     * The edit and finish buttons only switch isEdit and the bottom bar, then rebind every row so
     * the radio icons appear or hide.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_question)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        assistActivity(refreshLayout, this)
        setActionBarTitle("收藏")
        setRight1OnClickListener(
            R.mipmap.ic_questions_share
        ) {
            findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.VISIBLE
            isEdit = true
            adapter.notifyDataSetChanged()

        }
        setRight2OnClickListener(
            "完成",
            R.color.selected_area_color
        ) {
            findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.GONE
            isEdit = false
            adapter.notifyDataSetChanged()
        }

        findViewById<FrameLayout>(R.id.allSelected).setOnClickListener {
            // Clearing first means select-all never adds duplicates, and the deselect branch
            // leaves the list empty.
            selectedList.clear()
            if (!isAllCheck) {
                // Only types with count > 0 are selected, matching the row click rule. For
                // example, counts {type 3: 5, type 7: 0} give selectedList [3].
                selectedList.addAll(adapter.data.filter {
                    it.count > 0
                }.map { it.type.value })
                isAllCheck = true
            } else {
                isAllCheck = !isAllCheck
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<FrameLayout>(R.id.export).setOnClickListener {
            // When it.data is true, the export starts at once. Otherwise it.data1 is the coin
            // cost, compared with the balance of the logged-in user, which must be non-null here.
            viewModel.checkDownloadFavorites(selectedList) {
                if (it.data) {
                    export()
                } else {
                    val costCoin = it.data1
                    if (App.loginEntity!!.user.coin < costCoin) {
                        // Not enough coins: the dialog shows cost and balance, and its button
                        // opens MyCoinActivity to recharge. The dialog stays open until close is
                        // tapped.
                        AnyLayer.dialog(this)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData { layer ->
                                val costText=layer.getView<TextView>(R.id.costText)
                                val balanceText=layer.getView<TextView>(R.id.balanceText)
                                TextDecorator.decorate(costText, "本次导出需花费${costCoin}学习币，您当前学习币小于所需学习币")
                                    .setTextColor(R.color.learn_coin, "${costCoin}学习币").build()
                                TextDecorator.decorate(balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                    .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币").build()
                                val btnPurchase = layer.getView<ShapeTextView>(R.id.pay)
                                btnPurchase.text = "充值"
                                btnPurchase.setOnClickListener {
                                    startActivity(MyCoinActivity::class.java)
                                }
                            }
                            .onClickToDismiss(R.id.close)
                            .show()
                    } else {
                        // Enough coins: the same layout becomes a purchase prompt that charges for
                        // the same selectedList.
                        AnyLayer.dialog(this)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData { layer ->
                                val costText=layer.getView<TextView>(R.id.costText)
                                val balanceText=layer.getView<TextView>(R.id.balanceText)
                                val btnPurchase = layer.getView<ShapeTextView>(R.id.pay)
                                btnPurchase.text = "购买"
                                btnPurchase.setOnClickListener {
                                    viewModel.buyDownloadFavorites(selectedList) {
                                        // Only response code 1000 counts as a successful purchase.
                                        // On any other code the dialog stays open so the user can
                                        // retry or close it.
                                        if (it.code == 1000) {

                                            toast("购买成功")
                                            // The export starts before the dialog is dismissed.
                                            // The balance shown in the dialog text comes from
                                            // App.loginEntity and is not refreshed here.
                                            export()
                                            layer.dismiss()
                                        } else {
                                            toast("购买失败")
                                        }
                                    }
                                }
                                TextDecorator.decorate(costText, "本次导出需花费${costCoin}学习币，确定购买吗?")
                                    .setTextColor(R.color.learn_coin, "${costCoin}学习币").build()
                                TextDecorator.decorate(balanceText, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                    .setTextColor(R.color.learn_coin, "${App.loginEntity!!.user.coin}学习币").build()
                                }
                            .onClickToDismiss(R.id.close)
                            .show()
                    }

                }
            }
        }
        initRecyclerView()
    }

    /**
     * Read by the adapter on each bind to decide icon visibility and whether a row tap toggles
     * selection or opens questions.
     */
    var isEdit = false
    /**
     * NewInstanceFactory.create builds a new CollectionQuestionViewModel on first access. It is
     * not taken from the activity's ViewModelStore, so each activity object gets its own.
     */
    val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CollectionQuestionViewModel::class.java)
    }
    /**
     * Type values chosen for export. It is shared by the adapter, select-all, the check and buy
     * requests, and the export URL.
     */
    val selectedList = mutableListOf<Int>()

    /**
     * Rebuilt from initPdfUrl on every export. After the download completes, it is also the key
     * used to find the saved file.
     */
    var pdfUrl = Constant.BASE_URL + "api/question/downloadFavorites?token=${Constant.TOKEN}"
    var initPdfUrl = Constant.BASE_URL + "api/question/downloadFavorites?token=${Constant.TOKEN}"

    /**
     * Needs the storage permissions before anything else. The empty-selection check runs only
     * after they are granted, so an empty selection still shows the permission prompt.
     */
    fun export() {
        addDisposable(
            mRxPermissions.request(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe { granted ->
                if (granted) {
                    if (selectedList.isEmpty()) {
                        toast("请选择要导出的分类")
                    } else {
                        loading(this, true)
                        // Resetting to the base URL stops types piling up across exports.
                        // Selecting [3, 5] gives "...token=…&types=3&types=5", with one types
                        // parameter for each selected value, in selection order.
                        pdfUrl = initPdfUrl
                        selectedList.forEach {
                            pdfUrl += "&types=" + it
                        }
                        // The token is masked before logging, so the log never shows it in full.
                        loge("PDFURL: ${pdfUrl.replace("token=${Constant.TOKEN}", "token=***")}")
                        // The completion handler asks rxdownload4 for the file that belongs to
                        // this same URL. pdfUrl must therefore not change while the download is
                        // running. The loading indicator is hidden on both error and completion.
                        pdfUrl.download()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onNext = {},
                                onError = {
                                    toast("导出失败")
                                    loading(this, false)
                                },
                                onComplete = {
                                    val file = pdfUrl.file()
                                    toast("导出成功 " + file.absolutePath)
                                    loge("file.absolutePath: ${file.absolutePath}, file.path: ${file.path}")
                                    startActivity<DocumentX5PreviewActivity>(
                                        "path" to file.absolutePath,
                                        "type" to "pdf"
                                    )
                                    loading(this, false)
                                }
                            )
                    }
                } else {
                    toast("权限异常")
                }
            }
        )
    }

    /**
     * Opens a local file in the QbSdk file reader. The params mark it as local, set an entry id
     * and auto-destroy, and pass this app's package name as menuData JSON.
     */
    private fun openExportFile(fileUrl: String) {

        loge(fileUrl)
        val params = HashMap<String, String>()
        params["local"] = "true"//本地文件
        params["entryId"] = "2" //设置入口
        params["allowAutoDestory"] = "true" //设置是否自动销毁
        val jsonObject = JSONObject()
        try {
            //传入调用方包名
            jsonObject.put("pkgName", application.packageName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonStr = jsonObject.toString()
        params["menuData"] = jsonStr
        QbSdk.getMiniQBVersion(this)
        // The activity itself is the ValueCallback, so reader results arrive in onReceiveValue,
        // which ignores them.
        QbSdk.openFileReader(
            this,
            fileUrl,
            params,
            this
        ) //打开文件浏览服务

    }

    override fun onReceiveValue(value: String?) {

    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The empty view appears whenever the adapter holds no rows, including while a refresh is
        // loading.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Passing null clears the current rows before reloading, so stale counts are not shown
            // during the request.
            adapter.setNewInstance(null)
            getData()
        }
        getData()
    }

    private fun getData() {
        viewModel.getFavoritesCount {
            // The spinner is stopped only inside this callback, after the new counts are set.
            adapter.setNewInstance(it.toMutableList())
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
    }

    /**
     * An inner class, so that binding and clicks can read the activity's isEdit and selectedList
     * directly.
     */
    inner class Adapter : BaseQuickAdapter<QuestionTypeCountEntity, BaseViewHolder>(
        R.layout.item_type_questions
    ) {
        /**
         * The radio icon shows only in edit mode, and its image reflects whether this type's value
         * is in selectedList.
         */
        override fun convert(helper: BaseViewHolder, item: QuestionTypeCountEntity) {
            helper.setText(R.id.name, item.type.name)
                .setText(R.id.count, item.count.toString())
            helper.getView<ImageView>(R.id.icon).apply {
                visibility = if (isEdit) View.VISIBLE else View.GONE
                setBackgroundResource(
                    if (!selectedList.contains(item.type.value)) R.mipmap.ic_radio_unselected
                    else R.mipmap.ic_radio_selected
                )
            }
            helper.itemView.setOnClickListener {
                // Rows with a zero count ignore taps in both modes, consistent with select-all
                // skipping them.
                if (item.count > 0) {
                    if (isEdit) {
                        // Checking membership before adding keeps each type in selectedList at
                        // most once.
                        if (selectedList.contains(item.type.value)) {
                            selectedList.remove(item.type.value)
                        } else {
                            selectedList.add(item.type.value)
                        }
                        // All rows are rebound, not just this one, so every icon reflects the new
                        // selection.
                        notifyDataSetChanged()
                    } else {
                        // Outside edit mode, a tap opens QuestionActivity with source 11 and this
                        // type's value as source_id.
                        helper.itemView.context.startActivity<QuestionActivity>(
                            "source" to 11,
                            "source_id" to item.type.value
                        )
                    }
                }
            }
        }
    }
}
