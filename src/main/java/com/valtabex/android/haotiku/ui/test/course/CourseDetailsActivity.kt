/*
 * Shows one course's details screen. It fetches the course through the view model using the "id"
 * intent extra, then fills the header, price, validity and tag views, and hosts two fragment
 * pages. Event-bus messages drive the rest: a COURSE_VIDEO_PLAY message starts the inline player,
 * and a payment-success or WeChat-login message triggers a re-fetch. The isPlay and isPause flags
 * are set by player callbacks and lifecycle methods, and they decide whether rotation is forwarded
 * to the player and whether it is released on destroy.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.animation.Animator
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider

import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.widget.appbar.AppBarStateChangeListener
import com.valtabex.android.common.Constant
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.shareWxMessage
import com.valtabex.android.common.toJson
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.CourseVideoEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_course_details.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class CourseDetailsActivity : BaseActivity() {
    /**
     * Set true in onPause and false in onResume; together with isPlay it decides whether
     * onConfigurationChanged passes rotation to the player.
     */
    private var isPause: Boolean = false
    /**
     * Set to true only in the player's onPrepared callback and never set back in this class, so
     * once any video has been prepared, onDestroy releases the player.
     */
    private var isPlay: Boolean = false
    /**
     * Created in onCreate before any listener can fire; onBackPressed and onDestroy use it
     * unconditionally, so it must stay initialised first there.
     */
    private lateinit var orientationUtils: OrientationUtils

    /**
     * Indexed by the same position as mFragments, so both arrays must keep the same length and
     * order; getPageTitle reads mTitles with positions bounded by mFragments.size.
     */
    private val mTitles = arrayOf("课程介绍", "课程目录")
    private val mFragments = arrayListOf<Fragment>(CourseDescriptionFragment(), CourseCatalogueFragment())

    /**
     * NewInstanceFactory.create just builds a new instance; it is not stored in this activity's
     * ViewModelStore, so it does not survive recreation of the activity.
     */
    private val viewModel: CouseViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CouseViewModel::class.java)
    }

    private lateinit var courseEntity: CourseEntity

    private val tagAdapter by lazy { TagAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        setStatusBar(findViewById(R.id.toolbar))

        registerEvent()
        wxInit()
        // The loading state turned on here is cleared only at the start of getData's callback.
        loading(this, true)
        orientationUtils = OrientationUtils(this, detailPlayer)
        // Auto-rotation stays off until a video reports onPrepared, so the screen does not rotate
        // before anything is playing.
        orientationUtils.setEnable(false)
        // 返回键
        backLayout.setOnClickListener {
            onBackPressed()
        }

        // Horizontal scrolling is turned off, so the flexbox layout wraps tags onto new lines
        // instead of letting the row scroll sideways.
        tagRecycler.layoutManager = object : FlexboxLayoutManager(this) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        tagRecycler.adapter = tagAdapter

        // Both fragments are built once in mFragments, and getItem hands back those same instances
        // rather than creating new ones.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }
        }
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        viewPager.offscreenPageLimit = 1
        tabLayout.setViewPager(viewPager)
        appBar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                // The toolbar title shows only when the app bar is fully collapsed; intermediate
                // states leave its visibility as it was.
                when (state) {
                    State.EXPANDED -> {
                        actionBarTitle.visibility = View.GONE
                    }
                    State.COLLAPSED -> {
                        actionBarTitle.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        })
        // courseEntity is only assigned in getData's callback. Share and pay both read it, so they
        // do nothing until that callback has run.
        shareLayout.setOnClickListener {
            if (!::courseEntity.isInitialized) return@setOnClickListener
            // Kept as a named reference because inside the anonymous listener objects below, this
            // would refer to the listener and not the activity.
            val activity=this
            val shareTitle = courseEntity.title
            val shareUrl = "https://api.course-app.example/h5/courseShare.html?spreadId=" + App.loginEntity?.user?.id + "&id=" + courseEntity.id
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
                .onClick(object : Layer.OnClickListener {
                    override fun onClick(layer: Layer, v: View) {
                        // The WeChat and Moments handlers differ only in this last argument: 0
                        // here and 1 for wxCircleShare.
                        shareWxMessage(
                            activity,
                            iwxapi,
                            "这节课程完美的解决了我的问题，你也看一下吧",
                            shareTitle,
                            "https://static.course-app.example/216x216.png",
                            shareUrl,
                            0
                        )
                        layer.dismiss()
                    }
                }, R.id.wxShare)
                .onClick(object : Layer.OnClickListener {
                    override fun onClick(layer: Layer, v: View) {
                        shareWxMessage(
                            activity,
                            iwxapi,
                            "这节课程完美的解决了我的问题，你也看一下吧",
                            shareTitle,
                            "https://static.course-app.example/216x216.png",
                            shareUrl,
                            1
                        )
                        layer.dismiss()
                    }
                }, R.id.wxCircleShare)
                .onClick(object : Layer.OnClickListener {
                    override fun onClick(layer: Layer, v: View) {
                        // Builds the same title, link, summary and image bundle as the Qzone
                        // handler below, but without the cflag entry.
                        val tencentObj = Tencent.createInstance(Constant.QQ_APP_ID, activity)
                        val params = Bundle()
                        params.putString("title", "这节课程完美的解决了我的问题，你也看一下吧")
                        params.putString("targetUrl", shareUrl)
                        params.putString("summary", shareTitle)
                        //设置图片
                        params.putString("imageUrl", "https://static.course-app.example/216x216.png")
                        params.putString("appName", "示例应用")
                        // Any outcome of the QQ share is reported only through a toast; the dialog
                        // is dismissed right after the call either way.
                        tencentObj.shareToQQ(activity, params, object : IUiListener {
                            override fun onComplete(p0: Any?) {
                                activity.toast("QQ分享成功")
                            }

                            override fun onCancel() {
                                activity.toast("QQ分享取消")
                            }

                            override fun onError(p0: UiError?) {
                                activity.toast("QQ分享失败")
                            }

                        })
                        layer.dismiss()
                    }
                }, R.id.qqShare)
                .onClick(object : Layer.OnClickListener {
                    override fun onClick(layer: Layer, v: View) {
                        val tencentObj = Tencent.createInstance(Constant.QQ_APP_ID, activity)
                        val params = Bundle()
                        params.putString("title", "这节课程完美的解决了我的问题，你也看一下吧")
                        params.putString("targetUrl", shareUrl)
                        params.putString("summary", shareTitle)
                        //设置图片
                        params.putString("imageUrl", "https://static.course-app.example/216x216.png")
                        params.putString("appName", "示例应用")
                        // 分享到QQ空间
                        params.putInt("cflag", 1)
                        tencentObj.shareToQQ(activity, params, object : IUiListener {
                            override fun onComplete(p0: Any?) {
                                activity.toast("QQ分享成功")
                            }

                            override fun onCancel() {
                                activity.toast("QQ分享取消")
                            }

                            override fun onError(p0: UiError?) {
                                activity.toast("QQ分享失败")
                            }

                        })
                        layer.dismiss()
                    }
                }, R.id.qzoneShare)
                .onClickToDismiss(R.id.cancel)
                .show()
        }
        pay.setOnClickListener {
            if (!::courseEntity.isInitialized) return@setOnClickListener
            // Passes the whole loaded entity under the "entity" key to the payment screen.
            startActivity<CoursePayActivity>("entity" to courseEntity)
        }
        // Fetched last, so every view and click listener is already set up when the callback fills
        // them.
        getData()
    }

    /**
     * Runs on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.COURSE_VIDEO_PLAY -> {
                // 展开appbar
                appBar.setExpanded(true)
                detailPlayer.visibility = View.VISIBLE
                // For this state, the message object must be a CourseVideoEntity; any other type
                // makes this cast throw.
                initVideoPlayer(message.`object` as CourseVideoEntity)
                loge("视频播放 -> " + (message.`object`).toJson())
            }
            EventMessage.EventState.ALI_PAY_SUCCESS, EventMessage.EventState.WECHAT_LOGIN_OK -> {
                // Re-fetching after payment or login brings in fresh free and bought flags, so the
                // price and pay views update without restarting the screen.
                getData()
            }
            else -> {}
        }
    }

    private fun getData() {
        // A missing "id" extra falls back to 0 and is passed to the view model unchanged.
        viewModel.getCourseDetails(intent.getIntExtra("id", 0)) {
            loading(this, false)
            this.courseEntity = it
            // The loaded entity is posted as a COURSE_ENTITY event before this screen's own views
            // are filled.
            postEvent(EventMessage.EventState.COURSE_ENTITY, it)

            courseTitle.text = it.title
            actionBarTitle.text = it.title
            val images = it.images
            // images may hold a comma-separated list; for "a.jpg,b.jpg" only a.jpg is loaded, and
            // a null or blank value leaves the cover untouched.
            if (!images.isNullOrBlank()) {
                if (images.contains(",")) {
                    val pic = images.split(",")[0]
                    pic.loadImage(image)
                } else {
                    images.loadImage(image)
                }
            }
            // A value of 0 means no time limit; 30 would show "30天" along with a hint that names
            // the same 30 days.
            if (courseEntity.expiryDays != 0) {
                expiryDays.text = "${courseEntity.expiryDays}天"
                expiryDaysHint.text = "从购买日起${courseEntity.expiryDays}天内可随时学习，超过有效期将无法观看"
            } else {
                expiryDays.text = "长期"
                expiryDaysHint.text = "该视频长期有效，从购买日起可随时观看"
            }
            if (it.tags != null) {
                // Tags come as one comma-separated string, so "math,exam" becomes two tag chips; a
                // null tags field leaves the previous list in place.
                tagAdapter.setNewInstance(it.tags.split(",") as MutableList<String>)
            }
            // Free courses hide both price labels and show "免费"; priced courses show the number in
            // both the header price and the pay price.
            if(it.free){
                priceText.visibility = View.GONE
                priceText2.visibility = View.GONE
                price.text = "免费"
                pay.text = "免费"
            }else{
                priceText.visibility = View.VISIBLE
                priceText2.visibility = View.VISIBLE
                price.text = it.price.toString()
                payPrice.text = it.price.toString()
            }
            // Runs after the free/priced block, so for a bought course "已购" replaces whatever that
            // block wrote into price, and the pay button is hidden.
            if(courseEntity.bought){
                pay.visibility = View.GONE
                price.text = "已购"
                priceText.visibility = View.GONE

            }
            else{
                pay.visibility = View.VISIBLE
            }
        }
    }

    private fun initVideoPlayer(videoEntity: CourseVideoEntity) {
        // 隐藏封面
        image.visibility = View.GONE

        // A new thumbnail view is built on every call, so each played video gets its own cover
        // image inside the player.
        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        videoEntity.thumbnail.loadImage(imageView)
        detailPlayer.titleTextView.visibility = View.GONE
        detailPlayer.backButton.visibility = View.GONE
        detailPlayer.startButton.visibility = View.GONE//隐藏开始按钮
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setThumbImageView(imageView)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(videoEntity.videoUrl)
            .setCacheWithPlay(true)
            .setVideoTitle(videoEntity.title)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // Rotation is enabled only from this point, and isPlay marks that the player now
                // needs releasing and rotation handling.
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    orientationUtils.isEnable = true
                    isPlay = true
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    image.visibility=View.VISIBLE;
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    // Leaving fullscreen puts the orientation helper back to portrait so the
                    // inline player fits the page again.
                    orientationUtils.backToProtVideo()
                }


            }).setLockClickListener(object : LockClickListener {
                override fun onClick(view: View?, lock: Boolean) {
                    // While the player is locked, auto-rotation is turned off; unlocking turns it
                    // back on.
                    orientationUtils.isEnable = !lock
                }
            }).build(detailPlayer)
        detailPlayer.fullscreenButton.setOnClickListener {
            // The orientation helper is updated first, then the player enters window fullscreen,
            // keeping both in the same state.
            orientationUtils.resolveByClick()
            detailPlayer.startWindowFullscreen(this, true, true)
        }
    }

    override fun onBackPressed() {
        // Portrait is restored first; when backFromWindowFull returns true, the back press only
        // exits fullscreen and the activity stays open.
        orientationUtils.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // The current video is paused before the activity's own pause handling runs.
        detailPlayer.currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        detailPlayer.currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release runs only when a video was prepared; without playback, only the orientation
        // listener is released.
        if (isPlay) {
            detailPlayer.currentPlayer.release()
        }
        orientationUtils.releaseListener()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    /**
     * An inner class that binds each tag string to the text view of one chip layout.
     */
    inner class TagAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_layout) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text, item)
        }
    }
}
