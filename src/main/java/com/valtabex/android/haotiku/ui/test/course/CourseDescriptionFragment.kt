/*
 * Shows a course's HTML description, which arrives through the same COURSE_ENTITY event that the
 * catalogue uses. The entity is kept, so an event that arrives before the view exists is rendered
 * later in onViewCreated, and one that arrives after is rendered at once by init.
 */
package com.valtabex.android.haotiku.ui.test.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.CourseEntity
import kotlinx.android.synthetic.main.fragment_course_description_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseDescriptionFragment : BaseFragment() {
    /**
     * Null until the first event arrives. It then holds the latest course, so a recreated view can
     * draw it again.
     */
    private var entity: CourseEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_description_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Draws a course received before the view was inflated; does nothing if no course has
        // arrived yet.
        entity?.let { init(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.state == EventMessage.EventState.COURSE_ENTITY) {
            val entity = message.`object` as CourseEntity
            init(entity)
        }
    }

    private fun init(entity: CourseEntity) {
        this.entity = entity
        // A null description leaves whatever the view already shows unchanged; before the view
        // exists, onViewCreated shows it.
        if (view != null) entity.description?.let { richText.setHtml(it) }
    }
}
