/*
 * Hosts a two-page pager, with the poster fragment and the QR-code fragment under a tab strip, and
 * shows a top menu button only while the QR page is selected. The menu opens a fading dialog. Its
 * save and share buttons do not act on the fragment directly. They post EventMessage states, and
 * QRCodeFragment's subscriber turns those into saving the QR card as an image or sending it to a
 * WeChat chat. The fragment must therefore have registered for events before the menu can have any
 * effect.
 */
package com.valtabex.android.haotiku.ui.my.popularize

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import kotlinx.android.synthetic.main.activity_promote_code.*
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class PromoteCodeActivity : BaseActivity() {

    /**
     * Page titles must stay index-aligned with mFragments, because the adapter looks up the title
     * and the fragment for a position separately.
     */
    private val mTitles: MutableList<String> = ArrayList()

    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promote_code)
        setStatusBarDarkMode()

        // The add order fixes the page positions: the poster is page 0 and the QR code is page 1,
        // which the page listener below relies on.
        mTitles.add("专属海报")
        mFragments.add(PosterFragment())
        mTitles.add("二维码")
        mFragments.add(QRCodeFragment())
        // getItem returns the instances built above, so the page count is simply the list size.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return mTitles[position]
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only page 1, the QR code, shows the menu button. onPageSelected does not fire for
            // the starting page, so the button's first visibility comes from the layout.
            override fun onPageSelected(position: Int) {
                rightLayout.visibility = if (position == 1) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        tabLayout.setViewPager(viewPager)
        backLayout.setOnClickListener {
            onBackPressed()
        }
        rightLayout.setOnClickListener {
            // The dialog is pinned to the top over a dimmed background and fades in and out.
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_settings3_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.TOP)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createAlphaInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createAlphaOutAnim(target)
                    }
                })
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {
                        // The listeners are attached each time the dialog is shown. The debounce
                        // timestamps below therefore restart at zero for every showing, and the
                        // first click always passes.
                        val save = layer.getView(R.id.save) as FrameLayout
                        val share = layer.getView(R.id.share) as FrameLayout
                        // clicks within 500 ms of the previous one are ignored
                        var lastSaveClick: Long = 0
                        save.setOnClickListener {
                            val elapsed = System.currentTimeMillis() - lastSaveClick
                            // The timestamp is updated even for ignored clicks. For example,
                            // clicks at 1000, 1300 and 1900 ms: the first acts, the second is 300
                            // ms after it and is ignored, and the third is 600 ms after the
                            // ignored one and acts.
                            lastSaveClick = System.currentTimeMillis()
                            if (elapsed < 500) {
                                return@setOnClickListener
                            }
                            // The dialog is dismissed before the event is posted, so it is already
                            // gone when the fragment saves the QR card.
                            layer.dismiss()
                            postEvent(EventMessage.EventState.QRCODE_SAVE, "")
                        }
                        var lastShareClick: Long = 0
                        share.setOnClickListener {
                            val elapsed = System.currentTimeMillis() - lastShareClick
                            lastShareClick = System.currentTimeMillis()
                            if (elapsed < 500) {
                                return@setOnClickListener
                            }
                            layer.dismiss()
                            // Share from this menu always targets a chat session, matching the
                            // fragment's QRCODE_SHARE branch.
                            postEvent(EventMessage.EventState.QRCODE_SHARE, "")
                        }
                    }

                    override fun onDismiss(layer: Layer) {

                    }
                })
                .onClickToDismiss({ layer, v ->
                    run {
                        // Tapping the container view closes the dialog without posting anything.
                        layer.dismiss()
                    }
                }, R.id.container)
                .show()
        }
    }

}
