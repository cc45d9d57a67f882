/*
 * Lists the lessons of a course and allows video playback and practice questions only when access
 * is granted. The fragment registers for events in onCreate. It receives its CourseEntity through
 * a COURSE_ENTITY event on the main thread, and that event stores the entity and replaces the
 * adapter's list with the course's lessons. Tapping a row posts a COURSE_VIDEO_PLAY event with the
 * lesson's video data, and tapping the question count opens QuestionActivity with the course and
 * lesson ids. Both actions need a free course, a free lesson or a bought course; otherwise a
 * purchase hint dialog is shown.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import com.valtabex.android.haotiku.api.CourseLessonsEntity
import com.valtabex.android.haotiku.api.CourseVideoEntity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_course_catalogue_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class CourseCatalogueFragment : BaseFragment() {
    /**
     * Created on first use, so the event handler and initRecyclerView share one instance whichever
     * of them runs first.
     */
    private val adapter: Adapter by lazy { Adapter() }

    /**
     * Set only by init, before any lessons reach the adapter, so no row exists and no click
     * handler can read this property before it is assigned.
     */
    lateinit var entity: CourseEntity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_catalogue_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.state == EventMessage.EventState.COURSE_ENTITY) {
            // A COURSE_ENTITY message must carry a CourseEntity; any other payload makes this cast
            // throw ClassCastException.
            val entity = message.`object` as CourseEntity
            init(entity)
        }
    }

    private fun init(entity: CourseEntity) {
        this.entity = entity
        // Replaces the whole list with a copy of the lessons, so a repeated event shows only the
        // latest course. No view check is needed because the adapter can hold data before it is
        // attached.
        adapter.setNewInstance(entity.lessons.toMutableList())
    }

        private fun initRecyclerView() {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
            // This empty view shows whenever the lesson list is empty, including before any course
            // event arrives.
            adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        }

    inner class Adapter :
        BaseQuickAdapter<CourseLessonsEntity, BaseViewHolder>(R.layout.item_course_catalogue_layout) {
        override fun convert(helper: BaseViewHolder, item: CourseLessonsEntity) {
            // Hides the divider on the first row only.
            helper.getView<View>(R.id.line).visibility =
                if (helper.adapterPosition == 0) View.GONE else View.VISIBLE
            // Only an explicit false hides the free badge; a null flag still shows it.
            helper.getView<View>(R.id.free).visibility =
                if (item.isFree == false) View.GONE else View.VISIBLE
            // The duration is split into whole minutes and leftover seconds, for example 125
            // becomes 2分5秒.
            helper.setText(R.id.title, item.title)
                .setText(R.id.startTime, "${item.duration.div(60)}分${item.duration.rem(60)}秒")
                .setText(R.id.questionCount, "相关" + "${item.questionCount}" + "道题")

            // Listeners are set again on every bind, so a recycled row always acts on its current
            // item.
            helper.itemView.setOnClickListener {
                // Each flag is compared with true, so a null flag counts as not granted; any one
                // of the three flags is enough.
                if (entity.free == true || item.isFree == true||entity.bought==true) {
                    // A null thumbnail, video path or title is sent as an empty string.
                    postEvent(
                        EventMessage.EventState.COURSE_VIDEO_PLAY, CourseVideoEntity(
                            item.thumbnail ?: "", item.videoPath ?: "", item.title ?: ""
                        )
                    )
                } else {
                    // A hint dialog whose single confirm button dismisses it; the close view
                    // dismisses it as well.
                    AnyLayer.dialog(activity)
                        .contentView(R.layout.dialog_simple_hint_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER)
                        .bindData(object : Layer.DataBinder {
                            override fun bindData(layer: Layer) {
                                layer.getView<TextView>(R.id.hint1).text = "需要购买后观看"
                                layer.getView<TextView>(R.id.hint2).text = ""
                                layer.getView<ShapeTextView>(R.id.button).apply {
                                    text = "确定"
                                    setOnClickListener {
                                        layer.dismiss()
                                    }
                                }
                            }
                        })
                        .onClickToDismiss(R.id.close)
                        .show()
                }

            }
            // Uses the same access rule as the row tap, but opens the question screen for this
            // lesson with source COURSE_QUESTION.
            helper.getView<ShapeTextView>(R.id.questionCount).setOnClickListener {
                if (entity.free == true||item.isFree == true||entity.bought==true) {
                    helper.itemView.context.startActivity<QuestionActivity>(
                        "courseId" to entity.id,
                        "lessonId" to item.id, "source" to QuestionActivity.COURSE_QUESTION
                    )
                } else {
                    // The same dialog as for video, with a message about using the questions
                    // instead of watching.
                    AnyLayer.dialog(activity)
                        .contentView(R.layout.dialog_simple_hint_layout)
                        .backgroundColorRes(R.color.dialog_bg)
                        .gravity(Gravity.CENTER)
                        .bindData(object : Layer.DataBinder {
                            override fun bindData(layer: Layer) {
                                layer.getView<TextView>(R.id.hint1).text = "需要购买后使用"
                                layer.getView<TextView>(R.id.hint2).text = ""
                                layer.getView<ShapeTextView>(R.id.button).apply {
                                    text = "确定"
                                    setOnClickListener {
                                        layer.dismiss()
                                    }
                                }
                            }
                        })
                        .onClickToDismiss(R.id.close)
                        .show()
                }
            }
        }
    }
}
