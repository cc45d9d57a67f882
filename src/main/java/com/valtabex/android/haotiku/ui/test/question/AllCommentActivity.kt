/*
 * Lists the comments on one question, whose id comes from the launching intent, and lets the user
 * like them. onCreate sets up pull-to-refresh and the list adapter before the first load. Every
 * load goes through getData and replaces the adapter's whole list with what the view model
 * returns, whether it comes from startup, pull-to-refresh or a like. The inner adapter binds each
 * comment and calls back into the outer activity's view model and resources.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionCommentEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_all_comment.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class AllCommentActivity : BaseActionBarActivity() {

    /**
     * NewInstanceFactory creates a new view model directly, so it is not kept in a store, and each
     * activity instance gets its own.
     */
    private val viewModel: QuestionViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(QuestionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_comment)
        setActionBarTitle("全部评论")
        initRecyclerView()
        getData()
    }

    private fun initRecyclerView() {
        // Pulling down runs the same load as startup, so a refresh always swaps in a complete new
        // list.
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The adapter shows this view whenever the list it is given is empty.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }




    private fun getData() {
        // If the intent has no "id" extra, 0 is passed on as the question id.
        val questionId = intent.getIntExtra("id", 0)
        viewModel.getQuestionComment(questionId) {
            adapter.setNewInstance(it.toMutableList())
            // The spinner is cleared 800 ms after the data arrives. The safe call skips this if
            // the synthetic view lookup returns null.
            refreshLayout?.postDelayed({
                refreshLayout.isRefreshing = false
            }, 800)
        }
    }

    /**
     * Created on first use, which is in initRecyclerView. The load callbacks use the same instance
     * later.
     */
    private val adapter:Adapter by lazy {
        Adapter()
    }

    /**
     * Binds one comment row. Colors and icons come from item fields, so after a reload each row
     * reflects the server's state.
     */
    inner class Adapter:BaseQuickAdapter<QuestionCommentEntity, BaseViewHolder>(R.layout.item_comment_layout){
        override fun convert(holder: BaseViewHolder, item: QuestionCommentEntity) {
            loadImage(item.userIcon, holder.getView<ImageView>(R.id.head))
            holder.setText(R.id.userName, item.userName)
                .setText(R.id.thumbUp, item.thumbUp.toString())
            holder.getView<TextView>(R.id.content).apply {
                text = item.content
                val userId = item.userId
                val loginEntity = App.loginEntity
                val user = loginEntity?.user

                // A comment is shown in note_color only if someone is logged in with a user whose
                // id equals the comment's userId. With no login, or any other author, it uses
                // comment_color.
                textColor = this@AllCommentActivity.resources.getColor(
                    if (loginEntity != null && user != null && userId == user.id) {
                        R.color.note_color
                    } else {
                        R.color.comment_color
                    }
                )
            }
            holder.getView<TextView>(R.id.thumbUp).apply {
                textColor = this@AllCommentActivity.resources.getColor(
                    if (item.thumbUpEd) {
                        R.color.thumbUpEd_color
                    } else {
                        R.color.color28
                    }
                )
            }
            // The heart icon follows thumbUpEd, the same flag that sets the count's color above.
            holder.getView<ImageView>(R.id.likeIcon).backgroundResource =
                if (item.thumbUpEd) {
                    R.mipmap.ic_liked
                } else {
                    R.mipmap.ic_like
                }
            holder.getView<FrameLayout>(R.id.like).setOnClickListener {
                // Sends the like for this comment's question and id, then shows the returned
                // message. It reloads the whole list instead of patching the row, so the count and
                // icon come back from the server.
                viewModel.thumbUp(item.questionId, item.id) {
                    toast(it.message)
                    getData()
                }
            }
        }

    }
}
