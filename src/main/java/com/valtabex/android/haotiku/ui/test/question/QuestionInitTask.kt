/*
 * Builds one QuestionFragment per entry in Question.dataBeans and appends an answer-sheet fragment
 * after them. It also flattens the grouped answer-card data into Question.answerCardList. The
 * pager adapter, page-change listener, collection icon and note button are then set inside
 * uiThread. The answer-sheet page's position equal to dataBeans.size is the rule the page listener
 * depends on. The shared fields read here (dataBeans, source, sourceId, isTest, curPosition2) must
 * already be filled before invoke runs.
 */
package com.valtabex.android.haotiku.ui.test.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.loge
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.AnswerCardEntity
import com.valtabex.android.haotiku.api.NameEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.ui.test.question.view.QuestionViewPager
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Runs on the UI thread (QuestionActivity invokes it directly), because a Fragment can only be
 * created there. It builds one fragment per question plus a final answer sheet page, then
 * flattens the card list. Pager setup happens inside uiThread. index receives the position of the
 * last visited question.
 */
class QuestionInitTask(private val activity:QuestionActivity, private val index:Ref.IntRef, private val nameEntity: NameEntity, private val answerCardData:MutableList<AnswerCardEntity>): (AnkoAsyncContext<QuestionActivity>)->Unit
{
    // The context is used only for uiThread. The loop and the flattening run on whichever thread
    // calls invoke.
    override fun invoke(context: AnkoAsyncContext<QuestionActivity>)
    {
        //填充Fragment数据模型
        for (i in 0 until Question.dataBeans.size)
        {
            // With duplicate titles the last match wins. If no title matches, index keeps the
            // value the caller gave it.
            if (Question.dataBeans[i].title == activity.getLocalCache("LAST_QUESTION${Question.sourceId}", "")) index.element = i
            val fragment = QuestionFragment()
            val bundle = Bundle()
            bundle.putSerializable("param1", Question.dataBeans[i])
            // param2 is the fragment's 0-based position in the pager.
            bundle.putInt("param2", i)
            bundle.putBoolean("isTest", Question.isTest)
            bundle.putBoolean("is_single", false)
            // The named sources get fixed labels. Any other source joins the entity's parent name
            // and name with a hyphen, treating null parts as empty.
            val parentName = when(Question.source)
            {
                QuestionActivity.SOURCE_COLLECTION -> "我的收藏"
                QuestionActivity.SOURCE_WRONG_TOPIC -> "我的错题"
                QuestionActivity.SOURCE_DISCUSS -> "讨论的题"
                QuestionActivity.SOURCE_600 -> "考前必做600题"
                QuestionActivity.SOURCE_FEATURED -> "精选易错"
                QuestionActivity.SOURCE_SUBJECTIVE -> "主观题练习"
                QuestionActivity.SOURCE_RANDOM -> "随机练习"
                else -> "${nameEntity.parentName ?: ""}-${nameEntity.name ?: ""}"
            }
            bundle.putString("parent_name",  parentName)
            // This reads the intent's source extra, not Question.source.
            bundle.putBoolean("is_Discuss",  activity.intent.getIntExtra("source", 0) == QuestionActivity.SOURCE_DISCUSS)
            fragment.arguments = bundle
            // The activity receives each fragment's modify-question callback.
            fragment.setModifyQuestionListener(activity)
            activity.fragments.add(fragment)
        }
        // Added last, so its page is dataBeans.size. With 10 questions, pages 0–9 are questions
        // and page 10 is the sheet.
        activity.fragments.add(QuestionActivity.AnswerSheetFragment())

        // Each group is marked as a header and followed by its cards. Groups of 3 and 2 cards give
        // 2 + 5 = 7 entries, appended to whatever answerCardList already holds.
        answerCardData.forEach {
            it.isHeader = true
            Question.answerCardList.add(it)
            it.answerSheet.forEach { card ->
                Question.answerCardList.add(card)
            }
        }

        // Test mode gets one more entry at the end of the card list.
        if (Question.isTest) Question.answerCardList.add(AnswerCardEntity("", mutableListOf(),  0, true, null , 0,  true))
        context.uiThread {
            // The adapter gets the shared list itself, so later changes to answerCardList affect
            // what the adapter holds.
            activity.answerCardAdapter.setNewInstance(Question.answerCardList)

            //把数据模型填充到ViewPager中
            loge("fragment size: ${activity.fragments.size}")
            // Up to three pages on each side of the current one stay created.
            activity.findViewById<QuestionViewPager>(R.id.questionViewPager).offscreenPageLimit = 3
            // Pages come straight from activity.fragments, so page order is the list order built
            // above.
            activity.findViewById<QuestionViewPager>(R.id.questionViewPager).adapter = object : FragmentPagerAdapter(activity. supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            {
                override fun getItem(position: Int) = activity.fragments[position]

                override fun getCount() = activity.fragments.size
            }

            //ViewPager滑到哪道题时，对应的题号也要切换
            activity.findViewById<QuestionViewPager>(R.id.questionViewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener
            {
                override fun onPageScrollStateChanged(state: Int)
                {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
                {

                }

                override fun onPageSelected(position: Int)
                {
                    // Question pages update the shown number, position and collection icon. The
                    // sheet page only stores the timer text in Question.timeStr.
                    if (position < Question.dataBeans.size) {
                        // The displayed number is 1-based, so page 0 shows 1.
                        activity.findViewById<TextView>(R.id.currentIndex).text = (position + 1).toString()
                        Question.curPosition2 = position
                        activity.findViewById<ImageView>(R.id.collectionIcon).setBackgroundResource(if (Question.dataBeans[Question.curPosition2].collect) R.mipmap.ic_collectioned else R.mipmap.ic_not_collectoin)
                        Question.prePosition2 = Question.curPosition2
                    }
                    else Question.timeStr = activity.findViewById<TextView>(R.id.timer).text.toString()
                    // On the sheet page curPosition2 still holds the last question viewed, so the
                    // lookup below stays within dataBeans.
                    if (!Question.isTest)
                    {
                        // When QUESTION_MODEL is 0, the note button appears only once the question
                        // has a userAnswer. In any other model it is always visible.
                        if (App.QUESTION_MODEL == 0) activity.findViewById<TextView>(R.id.writeNote).visibility = if (Question.dataBeans[Question.curPosition2].userAnswer == null) View.GONE else View.VISIBLE
                        else activity.findViewById<TextView>(R.id.writeNote).visibility = View.VISIBLE
                    }
                }
            })

            //设置是否收藏图标
            activity.findViewById<ImageView>(R.id.collectionIcon).setBackgroundResource(if (Question.dataBeans[Question.curPosition2].collect) R.mipmap.ic_collectioned else R.mipmap.ic_not_collectoin)

            //是否显示写笔记按钮
            if (!Question.isTest)
            {
                // This sets the starting state from curPosition2 before any page has been
                // selected.
                if (App.QUESTION_MODEL == 0) activity.findViewById<TextView>(R.id.writeNote).visibility = if (Question.dataBeans[Question.curPosition2].userAnswer == null) View.GONE else View.VISIBLE
                else activity.findViewById<TextView>(R.id.writeNote).visibility = View.VISIBLE
            }

            //如果不是随机练习或者考试，跳到上次做到的题的下一题
            if (Question.source != QuestionActivity.SOURCE_RANDOM && !Question.isTest)
            {
                // Resumes after the last visited question: a last index of 4 opens page 5. If the
                // last visited question was the final one, index + 1 equals dataBeans.size, which
                // lands on the answer-sheet page.
                Question.curPosition = index.element + 1
                activity.findViewById<QuestionViewPager>(R.id.questionViewPager).currentItem = Question.curPosition
            }
        }
    }
}
