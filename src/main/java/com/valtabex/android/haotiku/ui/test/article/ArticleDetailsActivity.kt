/*
 * Shows one article, picked by the "id" intent extra: its header, its HTML body, related articles,
 * comments, an optional ad banner and a WeChat/QQ/QZone share sheet. onCreate wires the listeners
 * and both lists once, and onResume calls getData, so the details load again each time the screen
 * comes back to the foreground. Every request goes through ArticleViewModel callbacks, which write
 * into the views and into the lateinit articleEntity that the share button checks first.
 * Submitting a comment or liking one reloads the comment list through initCommentAdapter, and
 * tapping a related article opens a new instance of this activity.
 */
package com.valtabex.android.haotiku.ui.test.article

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.common.widget.edit.EditTextDialog
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ArticleCommentEntity
import com.valtabex.android.haotiku.api.ArticleEntity
import com.valtabex.android.haotiku.ui.test.course.CourseDetailsActivity
import com.valtabex.android.haotiku.ui.test.document.DocumentWebPreviewActivity
import com.valtabex.android.haotiku.ui.test.vip.OpenVipActivity
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_article_details.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Each instance reads its article id from the "id" intent extra, which falls back to 0 when
 * missing; details, comments and submitted comments all use that id.
 */
class ArticleDetailsActivity : BaseActionBarActivity() {

    private val commentAdapter: CommentAdapter  by lazy {
        CommentAdapter()
    }
    private val relatedArticlesAdapter: RelatedArticlesAdapter  by lazy {
        RelatedArticlesAdapter()
    }
    private val viewModel: ArticleViewModel by lazy {
        // NewInstanceFactory.create builds a new ArticleViewModel on each activity creation; it is
        // not kept in a ViewModelStore, so it does not outlive this activity instance.
        ViewModelProvider.NewInstanceFactory().create(ArticleViewModel::class.java)
    }

    /**
     * Set only when the article details arrive in getData. The share button reads it, so it does
     * nothing before the first load finishes.
     */
    private lateinit var articleEntity: ArticleEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_details)
        setActionBarTitle("文章详情")
        wxInit()
        setConfirmButtonOnClickListener(R.mipmap.ic_share) {
            // Without this check, reading articleEntity before getData's callback has run would
            // throw UninitializedPropertyAccessException.
            if (!::articleEntity.isInitialized) return@setConfirmButtonOnClickListener
            var title = articleEntity.title
            // The share link and title are copied into locals here, so every target in the dialog
            // below shares the same article snapshot.
            var webUrl = "https://api.quizbank.example/h5/articleShare.html?id=${articleEntity.id}"
            var wxApi = iwxapi

            // The bottom sheet wires four share targets by view id, and the cancel view only
            // dismisses it. The two WeChat handlers differ only in the last argument to
            // shareWxMessage, and the two QQ handlers differ only in the cflag entry.
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_share_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onClick({ layer, v ->
                    shareWxMessage(
                        this,
                        wxApi, "给你推荐一篇文章，快来看看吧~", title, "https://static.quizbank.example/216x216.png", webUrl, 0
                    )
                    // The sheet closes as soon as shareWxMessage returns, with no wait for a
                    // result.
                    layer.dismiss()
                }, R.id.wxShare)
                .onClick({ layer, v ->
                    shareWxMessage(
                        this,
                        wxApi, "给你推荐一篇文章，快来看看吧~", title, "https://static.quizbank.example/216x216.png", webUrl, 1
                    )
                    layer.dismiss()
                }, R.id.wxCircleShare)
                .onClick({ layer, v ->
                    val bundle = Bundle()
                    // These bundle keys are the parameters that Tencent.shareToQQ reads; summary
                    // holds the article title, and title holds the fixed recommendation line.
                    bundle.putString("title", "给你推荐一篇文章，快来看看吧~")
                    bundle.putString("targetUrl", webUrl)
                    bundle.putString("summary", title)
                    bundle.putString(
                        "imageUrl",
                        "https://static.quizbank.example/216x216.png"
                    )
                    bundle.putString("appName", "示例应用")
                    // A new Tencent instance is created on each tap rather than kept as a field.
                    val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this)
                    // The listener only shows a toast for each outcome; nothing else on the screen
                    // changes.
                    mTencent.shareToQQ(this, bundle, object : IUiListener {
                        override fun onComplete(o: Any) {
                            toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            toast("QQ分享取消")
                        }

                        override fun onError(e: UiError) {
                            toast("QQ分享失败")
                        }
                    })
                    layer.dismiss()
                }, R.id.qqShare)
                .onClick({ layer, v ->
                    val bundle = Bundle()
                    bundle.putString("title", "给你推荐一篇文章，快来看看吧~")
                    bundle.putString("targetUrl", webUrl)
                    bundle.putString("summary", title)
                    bundle.putString(
                        "imageUrl",
                        "https://static.quizbank.example/216x216.png"
                    )
                    bundle.putString("appName", "示例应用")
                    // This extra entry is the only difference from the QQ handler above; the rest
                    // of the bundle is the same.
                    bundle.putInt("cflag", 1)
                    val mTencent = Tencent.createInstance(Constant.QQ_APP_ID, this)
                    mTencent.shareToQQ(this, bundle, object : IUiListener {
                        override fun onComplete(o: Any) {
                            toast("QQ分享成功")
                        }

                        override fun onCancel() {
                            toast("QQ分享取消")
                        }

                        override fun onError(e: UiError) {
                            toast("QQ分享失败")
                        }
                    })
                    layer.dismiss()
                }, R.id.qzoneShare)
                .onClickToDismiss(R.id.cancel)
                .show()
        }

        // The safe call makes this true when advertise itself is null as well as when a4 is null
        // or empty, so the !! uses in the else branch cannot hit a null advertise or an empty a4.
        if (App.advertise?.a4.isNullOrEmpty()){
            adView.visibility=View.GONE
        }else{
            // Only the first a4 entry is ever shown or used for clicks.
            loadImage(App.advertise!!.a4[0].image, adImage)
            // This local is captured by the listener, so it keeps the time of the previous tap
            // across clicks.
            var lastAdClick = 0L
            adView.setOnClickListener {
                // ignore clicks within 500 ms of the previous one
                val interval = System.currentTimeMillis() - lastAdClick
                lastAdClick = System.currentTimeMillis()
                // The timestamp is updated before this check, so ignored taps also restart the
                // window. For example, taps at 1000, 1300 and 1700 ms give intervals of 300 and
                // 400, so only the first tap opens anything.
                if (interval < 500) return@setOnClickListener
                // The click is reported before navigation for every linkTo value, and the empty
                // callback means the result is not used.
                viewModel.getAdvertiseClick(App.advertise!!.a4[0].id) {

                }
                // Only linkTo values 1, 2 and 4 open a screen. With any other value the click is
                // only reported.
                when(App.advertise!!.a4[0].linkTo)
                {
                    1->startActivity<OpenVipActivity>()
                    // For linkTo 2 the url field is parsed as the course id; for 4 it is passed
                    // unchanged as the document path, together with the ad title.
                    2->startActivity<CourseDetailsActivity>("id" to App.advertise?.a4?.get(0)?.url!!.toInt())
                    4->startActivity<DocumentWebPreviewActivity>("path" to App.advertise?.a4?.get(
                        0
                    )?.url!!,"title" to App.advertise?.a4?.get(0)?.title!!)
                }
            }
        }



        initRelatedArticlesAdapter()
        // initCommentAdapter also starts the first comment request, so comments load once here,
        // while the details load in onResume.
        initCommentAdapter()
        var lastCommentClick = 0L
        // The bar at the bottom opens the comment editor, with the same 500 ms tap filter as the
        // ad banner.
        bottomLayout.setOnClickListener {
            // ignore clicks within 500 ms of the previous one
            val interval = System.currentTimeMillis() - lastCommentClick
            lastCommentClick = System.currentTimeMillis()
            if (interval < 500) return@setOnClickListener
            EditTextDialog.getInstance().initView(this@ArticleDetailsActivity)
                .setButtonClickListener(object : EditTextDialog.ButtonClickListener {
                    override fun submitClick(content: String) {
                // On success the whole comment list is fetched again instead of inserting the new
                // comment locally.
                viewModel.submitArticleComment(
                    intent.getIntExtra(
                        "id",
                        0
                    ), content
                ) { initCommentAdapter()
                }
                    }
                })
                .setEditTextDismissListener(object : EditTextDialog.EditTextDismissListener {
                    override fun editTextContent(edContent: String) {
                       // The keyboard is closed whenever the editor reports dismissal, whatever
                       // text it held.
                       closeSoftKeyInput(this@ArticleDetailsActivity)
                    }
                }).showDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Because getData runs here, returning from a related article or a VIP screen refreshes
        // the details.
        getData()
    }
    private fun getData(){
        viewModel.getArticleDetails(intent.getIntExtra("id",0)){
            articleTitle.setText(it.title)
            name.setText(it.publisher)
            time.setText(it.publishDate)
            loadImage(it.publisherIcon, headImage)
            // Assigning this field is what enables the share button. Each reload replaces it with
            // the latest article.
            articleEntity=it
            richText.setHtml(it.content)
            if (it.closely.isNullOrEmpty()){
                // Nothing in this file sets relatedLayout back to visible, so once hidden it stays
                // hidden for this activity instance.
                relatedLayout.visibility=View.GONE
            }else{
                relatedArticlesAdapter.setNewInstance(it.closely?.toMutableList())
            }
        }
    }



    //相关文章解答
    private fun initRelatedArticlesAdapter() {
        relatedArticlesRecycler.layoutManager =
            object : LinearLayoutManager(this) {
                override fun canScrollVertically(): Boolean {
                    // With vertical scrolling turned off in the layout manager, the list never
                    // scrolls by itself.
                    return false//禁止滑动
                }
            }
        relatedArticlesRecycler.adapter = relatedArticlesAdapter
        // The empty placeholder appears whenever the adapter holds no items, for example before
        // the first details response.
        relatedArticlesAdapter.setEmptyView(View.inflate(this,R.layout.empty_data_layout,null))
    }

     /**
      * Each call starts a new comment request and installs a fresh layout manager and the same
      * adapter again. Callers use it as a reload after submitting or liking.
      */
     private fun initCommentAdapter() {
         initCommentData()
         commentRecycler.layoutManager =
             object : LinearLayoutManager(this) {
                 override fun canScrollVertically(): Boolean {
                     return false//禁止滑动
                 }
             }
             commentRecycler.adapter = commentAdapter
     }
    private fun initCommentData(){
        viewModel.getArticleComment(intent.getIntExtra("id",0)){
            // An empty result hides the comment section, and the adapter keeps its previous items;
            // a non-empty one shows the section again (it may have been hidden before the first comment).
            if (it.isNullOrEmpty()) commentLayout.visibility=View.GONE else { commentLayout.visibility=View.VISIBLE; commentAdapter.setNewInstance(it.toMutableList()) }
        }
    }
    /**
     * Rows pick a layout by image count. No images gives type 1 (text), exactly one gives type 2,
     * and two or more give type 3; three images, for example, map to item_article_mul_img_layout.
     */
    inner class RelatedArticlesAdapter : BaseDelegateMultiAdapter<ArticleEntity, BaseViewHolder>() {

        init {
            setMultiTypeDelegate(object : BaseMultiTypeDelegate<ArticleEntity>() {
                override fun getItemType(data: List<ArticleEntity>, position: Int): Int {
                    return if (data[position].imageList.isNotEmpty()) {
                        if (data[position].imageList.size==1){
                            2
                        }else{
                            3
                        }
                    } else {
                        1
                    }
                }
            })
            getMultiTypeDelegate()
                ?.addItemType(1, R.layout.item_article_text_layout)
                ?.addItemType(
                    2,
                    R.layout.item_article_one_img_layout
                )
                ?.addItemType(3, R.layout.item_article_mul_img_layout)
        }

        /**
         * Title, author, read count and comment count are set for every type; a missing createBy
         * shows as an empty string.
         */
        override fun convert(helper: BaseViewHolder, item: ArticleEntity) {
                    helper.setText(R.id.title, item.title)
                        .setText(R.id.author, item.createBy?:"")
                        .setText(R.id.viewCount, item.readNum.toString())
                        .setText(R.id.commentCount, item.commentNum.toString())
                    when(helper.itemViewType){
                        1->{
                            helper.setText(R.id.content, item.summary)
                        }
                        2->{
                            loadImage(item.imageList[0], helper.getView<ImageView>(R.id.image))
                            helper.setText(R.id.content, item.summary)
                        }
                        3->{
                            // Type 3 rows load at most the first three images and set no summary
                            // text.
                            if (item.imageList.size>0)  loadImage(item.imageList[0], helper.getView<ImageView>(R.id.image1))
                            if (item.imageList.size>1)  loadImage(item.imageList[1], helper.getView<ImageView>(R.id.image2))
                            if (item.imageList.size>2)  loadImage(item.imageList[2], helper.getView<ImageView>(R.id.image3))
                        }
                    }
                    helper.itemView.setOnClickListener {
                        // Each tap opens another ArticleDetailsActivity on top of this one, so the
                        // back button returns to the current article.
                        startActivity<ArticleDetailsActivity>("id" to item.id)
                    }

        }
    }
    inner class CommentAdapter : BaseQuickAdapter<ArticleCommentEntity, BaseViewHolder>(R.layout.item_comment_layout){
        override fun convert(helper: BaseViewHolder, item: ArticleCommentEntity) {
            loadImage(item.userIcon, helper.getView<ImageView>(R.id.headImage))
            helper.setText(R.id.name, item.userName)
                .setText(R.id.content, item.content)
                .setText(R.id.thumbUp, item.thumbUp.toString())
            // This timestamp is created on each bind, so rebinding a row resets its 500 ms tap
            // filter.
            var lastClick = 0L
            helper.getView<View>(R.id.like).setOnClickListener {
                // ignore clicks within 500 ms of the previous one
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 500) return@setOnClickListener
                // A like sends the article and comment ids, and on success the whole comment list
                // is reloaded instead of changing this row in place.
                viewModel.articleThumbUp(item.articleId,item.id){
                    initCommentAdapter()
                }
            }
            helper.getView<TextView>(R.id.content).textColor =
                if (App.loginEntity?.user!=null&&App.loginEntity?.user?.id==item.userId){
                    resources.getColor(R.color.red)
                } else{
                    resources.getColor(R.color.comment_color)
                }

                    helper.getView<ImageView>(R.id.likeIcon).backgroundResource =
                        if (item.thumbUpEd) {
                            R.mipmap.ic_liked
                        } else {
                            R.mipmap.ic_like
                        }
                    helper.getView<TextView>(R.id.thumbUp).textColor =
                        if (item.thumbUpEd) {
                            resources.getColor(R.color.thumbUpEd_color)
                        } else {
                            resources.getColor(R.color.color28)
                        }

        }

    }
}
