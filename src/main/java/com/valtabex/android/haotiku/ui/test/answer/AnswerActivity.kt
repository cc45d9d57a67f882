/*
 * Builds a two-page ViewPager of AnswerFragment instances for one question and binds a
 * SlidingTabLayout to it for the tab titles. It also wires the ask button to AskQuestionsActivity.
 * The question and its position come from the launching intent and are captured by the button's
 * click lambda.
 */
package com.valtabex.android.haotiku.ui.test.answer

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.allen.library.shape.ShapeTextView
import com.flyco.tablayout.SlidingTabLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.QuestionEntity
import org.jetbrains.anko.startActivity

/**
 * 问答: the asks about one question, in the tabs "待回答" (status 1) and "已回答" (status 2), each
 * an AnswerFragment. Extras: "data" the QuestionEntity, "position" its page in the question set,
 * both handed on to AskQuestionsActivity by the ask button.
 */
class AnswerActivity : BaseActionBarActivity() {

    private val titles = arrayOf("待回答", "已回答")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer)
        setActionBarTitle("问答")
        // The "data" extra is required, because a missing one fails this cast and ends onCreate.
        val entity = intent.getSerializableExtra("data") as QuestionEntity
        val position = intent.getIntExtra("position", 0)
        val fragments = listOf<Fragment>(AnswerFragment.newInstance(1, entity), AnswerFragment.newInstance(2, entity))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown page reach RESUMED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Here position is the page index, which shadows the question's position read above.
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size

            override fun getPageTitle(position: Int) = titles[position]
        }
        // Called after the adapter is set, since the tab layout takes its tabs from the adapter's
        // page titles.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(viewPager)
        findViewById<ShapeTextView>(R.id.askButton).setOnClickListener {
            startActivity<AskQuestionsActivity>("data" to entity, "position" to position)
        }
    }
}
