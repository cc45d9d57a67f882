/*
 * Wraps each question-screen network call in a coroutine on viewModelScope and hands the result to
 * a caller-supplied callback instead of returning it. Every method follows the same path: launch
 * with the requestFailed context, suspend on one ApiServiceClient.apiService call, then invoke
 * func with either the whole response wrapper or just its data field. No state is held between
 * calls, so methods can be called in any order and concurrently. Because viewModelScope runs on
 * the main dispatcher, each callback fires on the main thread, and it never fires once the
 * ViewModel is cleared.
 */
package com.valtabex.android.haotiku.ui.test.question

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.AnswerCardMainEntity
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.BaseThreeResultEntity
import com.valtabex.android.haotiku.api.ExamPaperRecordEntity
import com.valtabex.android.haotiku.api.NameEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.QuestionAskEntity
import com.valtabex.android.haotiku.api.QuestionCommentEntity
import com.valtabex.android.haotiku.api.QuestionEntity
import com.valtabex.android.haotiku.api.QuestionVideoEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/**
 * Holds no fields; each request is independent, and the owner of the ViewModel decides how results
 * are shown.
 */
class QuestionViewModel : ViewModel() {

    /**
     * The question-list loaders share one result shape, a three-part wrapper of questions, answer
     * card and name, so a screen can switch sources by changing only which loader it calls and its
     * id.
     */
    fun getChapterQuestion(
        chapterId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        // An exception thrown by the call skips func, so the callback only ever sees a completed
        // response; failures go through the requestFailed context given to launch.
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getChapterQuestion(chapterId)) }
    }

    /**
     * Returns the full wrapper rather than its data, so the caller can read the response's status
     * fields as well as the created comment.
     */
    fun submitComment(
        content: String,
        questionId: Int,
        type: Int,
        func: (BaseResultEntity<QuestionCommentEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.submitComment(content, questionId, type)) }
    }

    fun getExamPaperQuestion(
        examPaperId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getExamPaperQuestion(examPaperId)) }
    }

    fun getFamousQuestion(
        famousId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getFamousQuestion(famousId)) }
    }

    fun getFavoritesQuestion(
        type: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getFavoritesQuestion(type)) }
    }

    fun getIncorrectQuestion(
        type: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getIncorrectQuestion(type)) }
    }

    fun getSubjectiveQuestion(
        subjectiveId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getSubjectiveQuestion(subjectiveId)) }
    }

    fun getGroupQuestion(
        type: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getGroupQuestion(type)) }
    }

    fun getModuleQuestion(
        moduleId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getModuleQuestion(moduleId)) }
    }

    fun getKnowledgeQuestion(
        knowledgeId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getKnowledgeQuestion(knowledgeId)) }
    }

    /**
     * Random and discuss loaders take no id, so the server alone chooses which questions come
     * back.
     */
    fun getRandomQuestion(
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getRandomQuestion()) }
    }

    fun getDiscussQuestion(
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getDiscussQuestion()) }
    }

    fun getLessonQuestion(
        courseId: Int,
        lessonId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getLessonQuestion(courseId, lessonId)) }
    }

    /**
     * Unlike the loaders above, these unwrap .data before calling func, so the caller gets the
     * bare list and never the wrapper.
     */
    fun getQuestionVideo(questionId: Int, func: (List<QuestionVideoEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getQuestionVideo(questionId).data) }
    }

    fun getQuestionComment(questionId: Int, func: (List<QuestionCommentEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getQuestionComment(questionId).data) }
    }

    /**
     * questionId is nullable and forwarded as is, so the purchase can be made with or without a
     * question attached; func receives the server's Boolean data.
     */
    fun buyVideo(videoId: Int, questionId: Int?, func: (Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.buyVideo(videoId, questionId).data) }
    }

    fun buyAsk(id: Int, func: (Boolean) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.buyQuestionAsk(id).data) }
    }


    /**
     * Sends null in the score slot of answerQuestion; summaryAnswerQuestion calls the same
     * endpoint with a real score, so these two differ only in that argument.
     */
    fun answerQuestion(
        objectId: Int,
        questionId: Int,
        source: Int,
        removeCorrect: Boolean,
        userAnswer: String,
        func: (BaseThreeResultEntity<Any, Double, Boolean>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(
                ApiServiceClient.apiService.answerQuestion(
                    objectId,
                    questionId,
                    source,
                    removeCorrect,
                    null,
                    userAnswer
                )
            )
        }
    }

    /**
     * Used where the answer carries an explicit score; the other arguments and the result wrapper
     * match answerQuestion exactly.
     */
    fun summaryAnswerQuestion(
        objectId: Int,
        questionId: Int,
        source: Int,
        removeCorrect: Boolean,
        score: Int,
        userAnswer: String,
        func: (BaseThreeResultEntity<Any, Double, Boolean>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) {
            func(
                ApiServiceClient.apiService.answerQuestion(
                    objectId,
                    questionId,
                    source,
                    removeCorrect,
                    score,
                    userAnswer
                )
            )
        }
    }


    /**
     * The request body is built by the caller and passed through untouched; func gets only the
     * resulting exam record.
     */
    fun commitExamPaper(requestBody: RequestBody, func: (ExamPaperRecordEntity) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.commitExamPaper(requestBody).data) }
    }

    fun thumbUp(questionId: Int, commentId: Int, func: (BaseResultEntity<QuestionCommentEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.thumbUp(questionId, commentId)) }
    }

    /**
     * toString turns whatever data holds into text for the callback; if data is null, Kotlin's
     * Any?.toString yields the four-letter string null rather than throwing.
     */
    fun favoritesQuestion(questionId: Int, func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.favoritesQuestion(questionId).data.toString()) }
    }

    fun removeFavorites(questionId: Int, func: (String) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.removeFavorites(questionId).data.toString()) }
    }

    fun commentVideo(
        videoId: Int,
        star: Int,
        content: String,
        func: (Boolean) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.commentVideo(videoId, star, content).data) }
    }

    /**
     * The !! on data throws when the server sends no page, so func is skipped in that case and the
     * exception goes to the launch context instead.
     */
    fun questionAsk(questionId: Int, func: (PageEntity<QuestionAskEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.questionAsk(questionId).data!!) }

    }

    fun getImportantPointQuestion(
        importantPointId: Int,
        func: (BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>) -> Unit
    ) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getImportantPointQuestion(importantPointId)) }

    }

    /**
     * Fetches a single question by id and passes on only its data, with no answer card or name as
     * the loaders give.
     */
    fun getQuestionDetail(questionId: Int, func: (QuestionEntity) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getQuestionDetail(questionId).data) }


    }

    /**
     * Sends the whole id list in one request and, as with questionAsk, asserts data is non-null
     * before handing the video list to func.
     */
    fun weakness(ids: List<Int>, func: (List<QuestionVideoEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.weakness(ids).data!!) }

    }

    /**
     * Passes the raw wrapper with untyped data, so the caller decides what, if anything, to read
     * from the click response.
     */
    fun getAdvertiseClick(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestFailed) { func(ApiServiceClient.apiService.getAdvertiseClick(id)) }

    }


}
