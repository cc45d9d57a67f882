/*
 * Shows one shop book's detail page and lets the user buy it or share it. onCreate asks
 * ShopViewModel for the detail by the intent's "id". The callback stores the result in entity,
 * fills the header, price, tags, banner and HTML body, and wires the pay button. The pay button
 * opens a bottom dialog where ClassAdapter picks an item class and plus/minus buttons set a
 * quantity. The picker writes selectedItemPos, selectedItemId, priceDetail, selectName and count,
 * and the buy button passes them to ShopPayActivity. The share button reads entity, so it does
 * nothing until the detail callback has run.
 */
package com.valtabex.android.haotiku.ui.shop.detail

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.imageloader.GlideImageEngine
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.common.widget.RichTextView
import com.valtabex.android.common.widget.appbar.AppBarStateChangeListener
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.MallBookDetail
import com.valtabex.android.haotiku.api.MallBookDetailItem
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.valtabex.android.haotiku.ui.shop.pay.ShopPayActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.youth.banner.Banner
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class ShopDetailsActivity : BaseActivity() {

    /**
     * NewInstanceFactory builds a fresh ShopViewModel with its no-argument constructor and does
     * not store it in the activity's ViewModelStore, so a recreated activity starts a new one and
     * requests the detail again.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ShopViewModel::class.java)
    }
    /**
     * Assigned only inside the detail callback; the share handler and the picker's store checks
     * read it after that.
     */
    lateinit var entity: MallBookDetail
    /**
     * Id of the chosen item class. ClassAdapter compares each row against it to draw the
     * highlight, and the buy button sends it as "id".
     */
    var selectedItemId = 0
    /**
     * Index into entity.items. It starts at 0, so the first class is the default, and it keeps its
     * value across dialog openings.
     */
    var selectedItemPos = 0
    private val imageUrl =
        "https://img30.360buyimg.com/vc/jfs/t1/50634/28/2145/1990255/5d0074ccE3ff36ceb/a7272bcdc8943bcd.jpg!q70.dpg.webp"
    private val classList: List<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setStatusBar(toolbar)
        wxInit()
        // A missing "id" extra requests id 0. Everything below runs only once the response
        // arrives.
        viewModel.getBooksDetail(intent.getIntExtra("id", 0)) {
            entity = it.data
            findViewById<TextView>(R.id.detail_book_name).text = it.data.name
            findViewById<TextView>(R.id.actionBarTitle).text = it.data.name
            // The price is shown as raw toString output, with no currency or decimal formatting;
            // the bottom bar gets the same text.
            findViewById<TextView>(R.id.detail_book_price).text = it.data.price.toString()
            findViewById<TextView>(R.id.bottom_detail_price).text = it.data.price.toString()
            findViewById<TextView>(R.id.detail_book_saleCount).text = "销量：${it.data.saleCount}套"
            findViewById<ShapeTextView>(R.id.stv_detail_tag).text = it.data.tag
            // Only isElec == 1 gets the e-book label; every other value, including 0 or unknown
            // codes, shows the paper-book label.
            if (it.data.isElec == 1) {
                findViewById<ShapeTextView>(R.id.stv_elec_book).text = "电子书"
            } else {
                findViewById<ShapeTextView>(R.id.stv_elec_book).text = "纸质书"
            }
            // Seeds the highlighted class from selectedItemPos (0 on first load). This assumes
            // items is non-empty; an empty list throws here.
            selectedItemId = it.data.items[selectedItemPos].id
            //初始化banner
            findViewById<Banner>(R.id.banner_image).setImageLoader(BannerGlideImageLoader())
                .setImages(it.data.pictures)
                .isAutoPlay(true)
                .setDelayTime(2000)
                .setOnBannerListener { i ->
                    MNImageBrowser.with(this@ShopDetailsActivity)
                        .setCurrentPosition(i)
                        .setImageEngine(GlideImageEngine())
                        .setImageList(it.data.pictures as ArrayList<String>?)
                        .setFullScreenMode(true)
                        .show(findViewById<Banner>(R.id.banner_image))
                }.start()

            // The description arrives as HTML and is rendered by RichTextView, not shown as plain
            // text.
            findViewById<RichTextView>(R.id.rich_webView).setHtml(it.data.content)
            // Each tap builds a new dialog, but count, priceDetail and selectName are activity
            // fields, so the last quantity and class carry over into the next opening.
            findViewById<TextView>(R.id.pay).setOnClickListener { _ ->
                AnyLayer.dialog(this@ShopDetailsActivity)
                    .contentView(R.layout.dialog_shop_class_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.BOTTOM)
                    .contentAnimator(object : Layer.AnimatorCreator {
                        // The dialog slides in from the bottom and slides back out the same way,
                        // matching its BOTTOM gravity.
                        override fun createInAnimator(target: View?): Animator {
                            return AnimatorHelper.createBottomInAnim(target)
                        }

                        override fun createOutAnimator(target: View?): Animator {
                            return AnimatorHelper.createBottomOutAnim(target)
                        }
                    })
                    .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                        // Runs on every show, so the view lookups, the adapter and all button
                        // handlers are rebuilt each time the dialog opens.
                        override fun onShow(layer: Layer) {
                            val recyclerView = layer.getView<RecyclerView>(R.id.rv)
                            val image = layer.getView<ImageView>(R.id.image)
                            val price = layer.getView<TextView>(R.id.price_dialog)
                            val selectedName = layer.getView<TextView>(R.id.selectedName_dialog)
                            val classPlus = layer.getView<ImageView>(R.id.classPlus)
                            val classMinus = layer.getView<ImageView>(R.id.classMinus)
                            val classNum = layer.getView<TextView>(R.id.classNum)
                            // Flexbox wraps the class chips onto as many rows as their widths
                            // need, instead of one fixed column.
                            recyclerView.layoutManager = FlexboxLayoutManager(this@ShopDetailsActivity)
                            // A new adapter per opening; it copies items into its own mutable
                            // list.
                            val adapter = ClassAdapter(it.data.items)
                            // Local so that both the class picker and the plus button share it.
                            // Picking a class resets it to that item's stock, so the plus limit
                            // always follows the current selection, and a paper book's quantity
                            // drops to that stock.
                            var storeCount = it.data.items[selectedItemPos].storeCount
                            recyclerView.adapter = adapter
                            // Called after ClassAdapter has already set selectedItemPos and
                            // selectedItemId. It refreshes the price and name labels and switches
                            // the stock limit to the new class.
                            adapter.setOnClickListener {
                                priceDetail = it.price.toString()
                                selectName = it.name
                                price.text = priceDetail
                                selectedName.text = selectName
                                storeCount = it.storeCount
                                // Paper books only: with count 5 and a new class holding 3 in
                                // stock, count becomes 3. With 0 in stock, maxOf keeps it at 1, so
                                // the minimum of 1 still holds. E-books keep their count.
                                if (entity.isElec != 1 && count > storeCount) count = maxOf(storeCount, 1)
                                classNum.text = count.toString()
                            }

                            // Initial labels come from selectedItemPos rather than index 0, so
                            // reopening the dialog shows the class picked last time.
                            priceDetail = it.data.items[selectedItemPos].price.toString()
                            selectName = it.data.items[selectedItemPos].name
                            selectedName.text = it.data.items[selectedItemPos].name
                            price.text = it.data.items[selectedItemPos].price.toString()
                            classNum.text = count.toString()
                            // The dialog header shows the book's thumbnail, not a per-class
                            // picture.
                            loadImage(it.data.thumb, image)
                            // Paper books stop at the current class's storeCount: at count 3 with
                            // storeCount 3, the tap only shows a toast. E-books have no upper
                            // bound.
                            classPlus.setOnClickListener {
                                if (entity.isElec != 1) {
                                    if (count < storeCount) {
                                        count++
                                        classNum.text = count.toString()
                                    } else {
                                        toast("已达到最大数量")
                                    }
                                } else {
                                    count++
                                    classNum.text = count.toString()
                                }
                            }
                            // The quantity never drops below 1; at 1 the tap only shows a toast.
                            // The label is rewritten in both branches.
                            classMinus.setOnClickListener {
                                if (count == 1) {
                                    toast("数量最少为1")
                                } else {
                                    count--
                                }
                                classNum.text = count.toString()
                            }
                        }

                        override fun onDismiss(layer: Layer?) {

                        }

                    })
                    .onClickToDismiss(R.id.close)
                    .onClick(
                        { layer, view ->
                            startActivity<ShopPayActivity>(
                                "goodId" to it.data.id,
                                "goodsClassName" to intent.getStringExtra("goodsClass"),
                                "goodName" to it.data.name,
                                "thumbPic" to it.data.thumb,
                                "price" to priceDetail,
                                "typeName" to selectName,
                                "id" to selectedItemId,
                                "num" to count
                            )
                            // ShopPayActivity has now been started with the field values as they
                            // stood at the tap. goodsClassName is passed straight through from
                            // this activity's own "goodsClass" extra, which may be null.
                            loge(selectedItemId.toString())
                            // The dialog closes after launching payment; the fields keep their
                            // values for the next opening.
                            layer.dismiss()
                        }, R.id.buy
                    )
                    .show()
            }
        }
        // This is registered before the detail request returns; until entity is set a click does
        // nothing.
        findViewById<FrameLayout>(R.id.shareLayout).setOnClickListener {
            if (!::entity.isInitialized) return@setOnClickListener
            // The name, thumbnail, share URL and WeChat API are captured once per tap, and all
            // four share buttons use these copies.
            val name = entity.name
            val thumb = entity.thumb
            // The landing page is keyed only by the product id.
            val url = "https://api.bookshare.example/h5/productShare.html?id=${entity.id}"
            val api = iwxapi
            AnyLayer.dialog(this@ShopDetailsActivity)
                .contentView(com.valtabex.android.common.R.layout.dialog_share_layout)
                .backgroundColorRes(com.valtabex.android.common.R.color.dialog_bg)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onClick({ layer, view ->
                    shareWxMessage(
                        this,
                        api,
                        "我在好题库发现一本不错的书推荐给你",
                        name,
                        thumb,
                        url,
                        SendMessageToWX.Req.WXSceneSession
                    )
                    // WXSceneSession sends to a single WeChat chat. The dialog closes right after
                    // the send call, without waiting for any WeChat result.
                    layer.dismiss()
                }, com.valtabex.android.common.R.id.wxShare)
                .onClick({ layer, view ->
                    shareWxMessage(
                        this,
                        api,
                        "我在好题库发现一本不错的书推荐给你",
                        name,
                        thumb,
                        url,
                        SendMessageToWX.Req.WXSceneTimeline
                    )
                    // Same message as the chat share, but WXSceneTimeline posts it to WeChat
                    // Moments.
                    layer.dismiss()
                }, com.valtabex.android.common.R.id.wxCircleShare)
                .onClick({ layer, view ->
                    val bundle = Bundle().apply {
                        // The QQ card uses a fixed title, the book name as summary, the thumbnail
                        // as image and the product page as link.
                        putString(QQShare.SHARE_TO_QQ_TITLE, "我在好题库发现一本不错的书推荐给你")
                        putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                        putString(QQShare.SHARE_TO_QQ_SUMMARY, name)
                        putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumb)
                        putString(QQShare.SHARE_TO_QQ_APP_NAME, "好题库")
                    }
                    // A Tencent instance is created on each tap from Constant.QQ_APP_ID.
                    val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this@ShopDetailsActivity)
                    // The result arrives later through this listener, which shows a toast for
                    // success, cancel or error.
                    mTencent.shareToQQ(this@ShopDetailsActivity, bundle, object : IUiListener {
                        override fun onComplete(p0: Any?) {
                            toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            toast("QQ分享取消")
                        }

                        override fun onError(p0: UiError?) {
                            toast("QQ分享失败")
                        }

                    })
                    // Closes the share dialog right after shareToQQ returns, before the listener
                    // reports any outcome.
                    layer.dismiss()
                }, com.valtabex.android.common.R.id.qqShare)
                .onClick({ layer, view ->
                    val bundle = Bundle().apply {
                        putString(QQShare.SHARE_TO_QQ_TITLE, "我在好题库发现一本不错的书推荐给你")
                        putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                        putString(QQShare.SHARE_TO_QQ_SUMMARY, name)
                        putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumb)
                        putString(QQShare.SHARE_TO_QQ_APP_NAME, "好题库")
                        // Same bundle as the QQ share plus this flag, which asks QQ to open its
                        // Qzone share screen automatically.
                        putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
                    }
                    val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this@ShopDetailsActivity)
                    mTencent.shareToQQ(this@ShopDetailsActivity, bundle, object : IUiListener {
                        override fun onComplete(p0: Any?) {
                            toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            toast("QQ分享取消")
                        }

                        override fun onError(p0: UiError?) {
                            toast("QQ分享失败")
                        }

                    })
                    layer.dismiss()
                }, com.valtabex.android.common.R.id.qzoneShare)
                .onClickToDismiss(com.valtabex.android.common.R.id.cancel)
                .show()
        }
        // Fills the layout's image view from App.imgList, independent of the book detail response.
        loadImage(App.imgList[3], findViewById(R.id.image))
        // The book name sits in the expanded header, so the toolbar title is shown only when the
        // app bar is fully collapsed.
        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(object :
            AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: State
            ) {
                // Intermediate states fall through to else and leave the title's visibility
                // unchanged.
                when (state) {
                    //展开
                    State.EXPANDED -> {
                        findViewById<TextView>(R.id.actionBarTitle).visibility = View.GONE
                    }
                    //折叠
                    State.COLLAPSED -> {
                        findViewById<TextView>(R.id.actionBarTitle).visibility = View.VISIBLE
                    }
                    else -> {}
                }

            }

        }
        )

        // The custom back area closes the activity directly.
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener {
            finish()
        }

    }

    /**
     * Quantity shared by the plus, minus, class and buy handlers. It starts at 1 and is never
     * reset, so it persists across dialog openings.
     */
    var count = 1
    /**
     * Text of the chosen class's price, written by the picker and sent to ShopPayActivity as
     * "price".
     */
    var priceDetail = ""
    /**
     * Name of the chosen class, sent to ShopPayActivity as "typeName".
     */
    var selectName = ""

    /**
     * An inner class, so convert and its click handler read and write the activity's
     * selectedItemId, selectedItemPos and resources directly.
     */
    inner class ClassAdapter(list: List<MallBookDetailItem>) :
        BaseQuickAdapter<MallBookDetailItem, BaseViewHolder>(R.layout.item_shop_class_layout, list.toMutableList()) {
        /**
         * Set once per dialog opening by the picker. While it is null, a tap updates only
         * selectedItemPos.
         */
        var listener: ((MallBookDetailItem) -> Unit)? = null
        fun setOnClickListener(listener: (MallBookDetailItem) -> Unit) {
            this.listener = listener
        }

        /**
         * Draws each class chip and decides, from selectedItemId alone, whether it looks selected.
         */
        override fun convert(helper: BaseViewHolder, item: MallBookDetailItem) {
            helper.setText(R.id.text, item.name)
            //如果选中id为当前id则显示为选中背景+蓝色边框，若不是则为未选中背景+透明边框
            val view = helper.getView<ShapeTextView>(R.id.text)
            // The selected chip gets the selected background, a blue 1-unit stroke and blue text.
            // Every other chip gets the unselected background, a transparent stroke and grey-class
            // text, so exactly the row whose id matches is highlighted.
            if (selectedItemId == item.id) {
                view.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.selected_class_bg))
                    ?.setShapeStrokeColor(resources.getColor(R.color.blue))?.setShapeStrokeWidth(1)
                    ?.into(view)
                view.setTextColor(resources.getColor(R.color.blue))
            } else {
                view.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.unselected_class_bg))
                    ?.setShapeStrokeColor(resources.getColor(R.color.transparent))
                    ?.setShapeStrokeWidth(1)?.into(view)
                view.setTextColor(resources.getColor(R.color.unselected_class_text))
            }
            // The listener is attached on each bind, and item is the one bound to this holder.
            helper.itemView.setOnClickListener {
                // The position is recorded before the listener check, so the next opening starts
                // from this row even if no listener was set.
                selectedItemPos = helper.adapterPosition
                // With a listener present, the id is updated before the callback runs, so the
                // callback and the rebind both see the new choice.
                listener?.also {
                    selectedItemId = item.id
                    it(item)
                    // Rebinds every row so the old chip loses its highlight and the new one gains
                    // it.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
