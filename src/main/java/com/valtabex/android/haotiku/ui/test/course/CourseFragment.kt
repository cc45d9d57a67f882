/*
 * Shows a paged, pull-to-refresh list of courses of one type, loaded one page at a time through
 * the view model. After the views exist, the RecyclerView is wired and a refresh runs. A refresh
 * clears the list and resets the page counter, and load-more asks for the next page through the
 * same getData path. The inner Adapter binds each course row: its price or status label,
 * comma-separated tags in a nested wrapping list, a struck-through original price, a per-second
 * discount countdown, and a click that opens the detail screen. Each row's countdown subscription
 * is kept in its countdown view's tag, so a recycled row drops the old timer before it binds a new
 * item.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.compareTime
import com.valtabex.android.common.getArrayTime
import com.valtabex.android.common.getTheRemainingTime
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.tuyenmonkey.textdecorator.TextDecorator
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_course_layout.*
import org.jetbrains.anko.startActivity

/**
 * A simple [Fragment] subclass.
 * Use the [CourseFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CourseFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {


    companion object {
        /**
         * Key for the course type in the fragment arguments; getData reads it back on every
         * request.
         */
        private const val TYPE = "type"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param type course type passed to the list request.
         * @return A new instance of fragment CourseFragment.
         */
        fun newInstance(type: Int) =
            CourseFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)

                }
            }
    }

    /**
     * Last requested page, where 0 means none yet. getData increments it before each request, so
     * the first request asks for page 1.
     */
    private var pageNo = 0
    /**
     * NewInstanceFactory only builds a new instance, and it is not stored in a ViewModelStore, so
     * it lives as long as this fragment object.
     */
    private val viewModel: CouseViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CouseViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        // Must follow initRecyclerView, because onRefresh uses the adapter and its load-more
        // module.
        onRefresh()
    }

    override fun onRefresh() {

        // Turned off while page 1 loads, so scrolling to the end cannot start getData at the same
        // time; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // Reset to 0 so getData raises it to 1 and the callback replaces the list instead of
        // appending.
        pageNo = 0
        getData()

    }

    private fun getData() {
        // For example, after page 2 has loaded, pageNo is 2, and a load-more raises it to 3 before
        // the request.
        pageNo++
        viewModel.pageCourse(arguments!!.getInt(TYPE), pageNo) { page: PageEntity<CourseEntity> ->
            	stopRefresh()
                // Page 1 replaces the whole list; every later page is appended after the rows
                // already shown.
                if (pageNo == 1) {
                    adapter.setNewInstance(page.list.toMutableList())
                } else {
                    adapter.addData(page.list)
                }
                // Once the page just loaded equals totalPage, load-more is ended and no further
                // pages are requested.
                if (page.totalPage == pageNo) {
                    adapter.loadMoreModule?.loadMoreEnd(false)
                }

        }

    }

    /**
     * Hides the refresh spinner 800 ms later if the layout still exists, then re-enables load-more
     * and completes the current load so the next page can be requested.
     */
    private fun stopRefresh() {
        refreshLayout?.let {
            it.postDelayed({
                it.isRefreshing = false
            },800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * Lazy, so onRefresh, getData and initRecyclerView all share this one adapter.
     */
    private val adapter: Adapter by lazy {
        Adapter()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // The empty view appears when the list has no items, and the header view sits above the
        // rows.
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        adapter.setHeaderView(View.inflate(activity, R.layout.head_course_layout, null))
        // Each load-more calls getData, which requests the page after pageNo.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }


    }


    /**
     * Implements LoadMoreModule, which makes loadMoreModule available for the paging above.
     */
    inner class Adapter : BaseQuickAdapter<CourseEntity, BaseViewHolder>(R.layout.item_course_layout), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: CourseEntity) {
            holder.setText(R.id.title, item.title).setText(R.id.content, item.summary?:"")
            var price =   holder.getView<TextView>(R.id.price)
            // Free courses hide the price view and show the free label; others show the price.
            if (item.free) {
                price.visibility = View.GONE
                holder.setText(R.id.free,"免费")
            } else {
                price.visibility = View.VISIBLE
                holder.setText(R.id.free, item.price.toString())
            }

            var tag = holder.getView<RecyclerView>(R.id.tag)



            val tags = item.tags
            // Tags are shown only when the string is non-null and not blank; for example, "a,b"
            // gives two chips.
            if (tags?.isNotBlank() == true) {
                tag.visibility = View.VISIBLE
                // Flexbox wraps the chips onto new lines, and horizontal scrolling is turned off.
                tag.layoutManager =  object : FlexboxLayoutManager(activity) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }

                tag.adapter = TagAdapter(tags.split(",") as MutableList<String>)
            }else{
                tag.visibility = View.GONE

            }
            // Runs after the free check, so for a bought course the bought label replaces
            // whichever label was set above.
            if(item.bought){
                price.visibility = View.GONE
                holder.setText(R.id.free,"已买")
            }else{
                price.visibility = View.VISIBLE
            }
           var hour =   holder.getView<TextView>(R.id.hour)
            var min = holder.getView<TextView>(R.id.minute)
            var sec =  holder.getView<TextView>(R.id.sec)
            var originalPrice = holder.getView<TextView>(R.id.originalPrice)
                // Strikes through the whole "原价￥" plus original-price text.
                TextDecorator.decorate(originalPrice, "原价￥"+item.originalPrice)
                .strikethrough("原价￥"+item.originalPrice)
                .build()


            (holder.getView<View>(R.id.countdownLayout).tag as? Disposable)?.let { mCompositeDisposable.remove(it) }
            // The previous timer stored on this row was removed from the composite just above, so
            // only this item's countdown writes to these views.
            if(null!=item.preferentialEndTime){
                var layout = holder.getView<RelativeLayout>(R.id.countdownLayout)

                // The countdown is shown only when compareTime returns a value other than -1 and
                // below 2.
                var time = compareTime(item.preferentialEndTime)
                //没过期
                if(time!=-1 && time<2){
                    layout.visibility = View.VISIBLE
                    // The subscription is added to the fragment's composite and also stored on the
                    // layout tag, so the next bind of this row can remove it.
                    addDisposable(
                        RxTimeHelper
                            .countdown(getTheRemainingTime(item.preferentialEndTime))
                            .subscribe(Consumer<Int> { secondsLeft ->
                                val timeParts = getArrayTime(secondsLeft)
                                // Each tick writes the first three parts from getArrayTime into
                                // the hour, minute and second views.
                                loge("倒计时: ${timeParts}")
                                hour.text = timeParts[0]
                                min.text = timeParts[1]
                                sec.text = timeParts[2]
                            }).also { layout.tag = it }
                    )

                }else{
                    layout.visibility = View.GONE

                }
            }else{
                // With no discount end time, no countdown is shown.
                holder.getView<View>(R.id.countdownLayout).visibility = View.GONE
            }
            var featured = holder.getView<ShapeTextView>(R.id.featured)

            if(item.recommend){
                // A recommended course gets leading spaces before its title while the featured
                // badge is visible.
                holder.setText(R.id.title,"                   "+item.title)
                featured.visibility = View.VISIBLE
            }else{
                holder.setText(R.id.title,item.title)
                featured.visibility = View.GONE
            }
            // Opens CourseDetailsActivity with the course id under "id", and does nothing if the
            // fragment has no activity.
            holder.itemView.setOnClickListener {

                activity?.let{
                    it.startActivity<CourseDetailsActivity>(
                            "id" to item.id
                    )
                }

            }

        }

    }

    /**
     * Binds each tag string to its chip's text view.
     */
    inner class TagAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_layout,list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.text,item)

        }

    }


}
