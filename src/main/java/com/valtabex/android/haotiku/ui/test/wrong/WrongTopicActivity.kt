/*
 * Shows how many wrong answers the user has in each question type and lets them export chosen
 * types as a PDF. onResume and pull-to-refresh call getData, which fills the adapter from the view
 * model. The share icon turns on edit mode, where row taps toggle type values in selectedList
 * instead of opening QuestionActivity. The export button asks the view model whether the selection
 * can be downloaded. If it can't, a dialog shows the coin cost and either links to recharge or
 * buys the export. export then requests storage permissions, builds the download URL from
 * selectedList, downloads the file and opens it in DocumentX5PreviewActivity. isEdit and
 * selectedList are shared with the inner Adapter, which reads both on every bind.
 */
package com.valtabex.android.haotiku.ui.test.wrong

import android.Manifest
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
import com.allen.library.SuperTextView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONException
import org.json.JSONObject
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file

class WrongTopicActivity : BaseActionBarActivity(),ValueCallback<String> {
    /**
     * An inner class, so every bind reads the activity's isEdit and selectedList directly.
     */
    private val adapter: Adapter by lazy { Adapter() }

    /**
     * Only the allSelected click changes this. Tapping single rows or leaving edit mode does not
     * reset it.
     */
    private var isAllCheck: Boolean = false

    /**
     * Each activity instance creates its own view model straight from the factory. It is not taken
     * from a ViewModelStore.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WrongTopicViewModel::class.java) }

    /**
     * When true, rows show a radio icon and taps change the selection instead of opening
     * questions.
     */
    internal var isEdit: Boolean = false

    /**
     * Holds the type.value of each chosen row. Row taps add a value only if it is absent, and
     * select-all clears the list first, so no value appears twice.
     */
    internal val selectedList = ArrayList<Int>()

    /**
     * Reset to initPdfUrl on every export, then one "&types=" parameter is added per selection.
     * For example, a selection of [3, 5] gives the base URL plus "&types=3&types=5".
     */
    private var pdfUrl =
        Constant.BASE_URL + "api/question/downloadIncorrect?token=" + Constant.TOKEN
    /**
     * Like pdfUrl, this reads Constant.TOKEN once, when the activity object is constructed.
     */
    internal var initPdfUrl =
        Constant.BASE_URL + "api/question/downloadIncorrect?token=" + Constant.TOKEN

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_topic)
        setActionBarTitle("错题")
        assistActivity(findViewById(R.id.refreshLayout), this)
        // Enters edit mode and rebinds all rows so the radio icons appear.
        setRight1OnClickListener(R.mipmap.ic_questions_share) {
            findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.VISIBLE
            isEdit = true
            adapter.notifyDataSetChanged()
        }
        // The switch state is stored under "question_close_key" and defaults to false. It is
        // copied into the global App.IS_CLOSE on start and on every toggle.
        App.IS_CLOSE =
            getLocalCache(
                this,
                "question_close_key",
                false
            )
        findViewById<SuperTextView>(R.id.topLayout).setSwitchIsChecked(App.IS_CLOSE)
        findViewById<SuperTextView>(R.id.topLayout).setSwitchCheckedChangeListener { _, isChecked ->
            App.IS_CLOSE = isChecked
            localCache(this, "question_close_key", isChecked)
        }
        // Leaves edit mode and hides the bottom bar. selectedList keeps its contents for the next
        // edit session.
        setRight2OnClickListener("完成",R.color.selected_area_color) {
            findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.GONE
            isEdit = false
            adapter.notifyDataSetChanged()
        }
        // Alternates between selecting every row whose count is above zero and selecting nothing.
        // For example, rows with counts 4, 0 and 2 give two selected values.
        findViewById<FrameLayout>(R.id.allSelected).setOnClickListener {
            selectedList.clear()
            isAllCheck = if (isAllCheck) false else {
                selectedList.addAll(adapter.data.filter { it.count>0 }
                    .map {
                        it.type.value
                    })
                true
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<FrameLayout>(R.id.allDelete).setOnClickListener {
            // If the callback's data is true, the export starts at once. Otherwise data1 is the
            // price and one of two coin dialogs is shown.
            viewModel.checkDownloadIncorrect(selectedList) {
                if (it.data) {
                    export()
                } else {
                    var cost=it.data1
                    // The balance must be strictly below the cost to get the recharge dialog. With
                    // 10 coins and a cost of 10, the buy dialog is shown.
                    if(App.loginEntity?.user!!.coin<cost) {
                        //没钱
                        // 学习币不足
                        AnyLayer.dialog(this)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData {
                                it.getView<TextView>(R.id.costText).run {
                                    TextDecorator.decorate(this, "本次导出需花费${cost}学习币，您当前学习币小于所需学习币")
                                        .setTextColor(R.color.learn_coin, "${cost}学习币")
                                        .build()
                                }
                                it.getView<TextView>(R.id.balanceText).run {
                                    TextDecorator.decorate(this, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                        .setTextColor(
                                            R.color.learn_coin,
                                            "${App.loginEntity!!.user.coin}学习币"
                                        )
                                        .build()
                                }
                                // In this dialog the pay button is relabelled as recharge and
                                // opens MyCoinActivity. The dialog stays open behind it.
                                it.getView<ShapeTextView>(R.id.pay).apply {
                                    this.text= "充值"
                                    this.setOnClickListener {
                                              this@WrongTopicActivity.startActivity(MyCoinActivity::class.java)
                                    }

                                }
                            }
                            .onClickToDismiss(R.id.close)
                            .show()
                    }else{
                        // 学习币充足
                        AnyLayer.dialog(this)
                            .contentView(R.layout.dialog_learn_coin_hint_layout)
                            .backgroundColorRes(R.color.dialog_bg)
                            .gravity(Gravity.CENTER)
                            .bindData { layer ->
                                layer.getView<TextView>(R.id.costText).run {
                                    TextDecorator.decorate(this, "本次导出需花费${cost}学习币，确定购买吗?")
                                        .setTextColor(R.color.learn_coin, "${cost}学习币")
                                        .build()
                                }
                                layer.getView<TextView>(R.id.balanceText).run {
                                    TextDecorator.decorate(this, "您当前学习币为${App.loginEntity!!.user.coin}学习币")
                                        .setTextColor(
                                            R.color.learn_coin,
                                            "${App.loginEntity!!.user.coin}学习币"
                                        )
                                        .build()
                                }
                                // Buys using the same selectedList that was priced. Code 1000
                                // counts as success: it exports and closes the dialog. Any other
                                // code only shows a toast and leaves the dialog open.
                                layer.getView<ShapeTextView>(R.id.pay).apply {
                                    this.text= "购买"
                                    this.setOnClickListener { _ ->
                                        viewModel.buyDownloadIncorrect(selectedList){
                                            if(it.code==1000){
                                                toast("购买成功")
                                                export()
                                                layer.dismiss()
                                            }else{
                                                toast("购买失败")
                                            }
                                        }
                                    }

                                }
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
    * Permissions are requested on every export. The empty-selection check runs only after they are
    * granted, and the disposable is tracked through addDisposable.
    */
   private fun export() {//直接导出
        addDisposable(mRxPermissions.request(
           Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
       )
           .subscribe({
               if (it) {
                   if (selectedList.isNotEmpty()) {
                       loading(true)
                       // Starts again from the base URL so types from an earlier export are not
                       // carried over.
                       pdfUrl=initPdfUrl
                       selectedList.forEach {
                           pdfUrl +="&types=$it"
                       }
                       // The token value is masked before logging.
                       loge("PDFURL: ${pdfUrl.replace(Regex("token=[^&]*"), "token=***")}")
                       // The download reports progress but ignores it. Both onError and onComplete
                       // clear the loading indicator.
                       addDisposable(pdfUrl.download()
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribeBy(
                               onNext = { progress ->
                                   //下载进度更新

                               },
                               onError = {
                                   //下载错误
                                   toast("导出失败")
                                   loading(false)
                               },
                               onComplete = {
                                   //下载成功
                                   val file = pdfUrl.file()
                                        toast("导出成功 ${file.absolutePath}")
                                   loge("file.absolutePath: ${file.absolutePath}, file.path: ${file.path}")
                                   startActivity<DocumentX5PreviewActivity>(
                                       "path" to file.absolutePath,
                                       "type" to "pdf"
                                   )
                                   loading(false)
                               }
                           ))
                   } else {
                       toast("请选择要导出的分类")
                   }
               } else {
                   toast("权限异常")
               }

           }))
   }

    /**
     * Builds the option map that QbSdk.openFileReader expects. menuData carries a JSON object
     * holding this app's package name, and this activity is passed as the result callback. A
     * JSONException from put is only printed, and the call still goes ahead.
     */
    private fun openExportFile(fileUrl: String) {
        loge(fileUrl)
        val map = HashMap<String, String>()
        map["local"] = "true"
        map["entryId"] = "2"
        map["allowAutoDestory"] = "true"
        val jsonObject = JSONObject()
        try {
            jsonObject.put("pkgName", application.packageName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonStr = jsonObject.toString()
        map["menuData"] = jsonStr
        QbSdk.getMiniQBVersion(this)
        QbSdk.openFileReader(this, fileUrl, map, this)
    }

    /**
     * Reloads the counts each time the activity returns to the foreground, including the first
     * start.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        // Clears the list before reloading, so the empty view shows until the new counts arrive.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            adapter.setNewInstance(null)
            getData()
        }
    }

    /**
     * The callback both stops the refresh spinner and replaces the adapter data with a mutable
     * copy of the result.
     */
    private fun getData() {
        viewModel.getIncorrectCount {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
                this.isRefreshing = false
                adapter.setNewInstance(it.toMutableList())
            }
        }
    }

    inner class Adapter : BaseQuickAdapter<QuestionTypeCountEntity, BaseViewHolder>(
        R.layout.item_type_questions
    ) {
        /**
         * Shows the radio icon only in edit mode. Its image reflects whether the row's type value
         * is in selectedList.
         */
        override fun convert(helper: BaseViewHolder, item: QuestionTypeCountEntity) {
            helper.setText(R.id.name, item.type.name)
                .setText(R.id.count, item.count.toString())

            helper.getView<ImageView>(R.id.icon).run {
                visibility =
                    if (isEdit) View.VISIBLE else View.GONE
                setBackgroundResource(
                    if (selectedList.contains(item.type.value)) R.mipmap.ic_radio_selected else R.mipmap.ic_radio_unselected
                )

            }
            helper.itemView.setOnClickListener {
                // Rows with a count of zero ignore taps in both modes, matching select-all, which
                // also skips them.
                if(item.count>0) {
                    if (isEdit) {
                        if (selectedList.contains(item.type.value)) {
                            selectedList.remove(item.type.value)
                        } else {
                            selectedList.add(item.type.value)
                        }
                        notifyDataSetChanged()
                    } else {
                          // Outside edit mode, opens the questions of this type, passing the type
                          // value as source_id with a fixed source code.
                          it.context.startActivity<QuestionActivity>(
                              "source" to 12,
                              "source_id" to item.type.value
                          )
                    }
                }
            }

        }


    }

    /**
     * Receives the file reader's result from QbSdk.openFileReader. The value is not used.
     */
    override fun onReceiveValue(value: String?) {

    }

}
