/*
 * Runs article-related API requests in coroutines bound to this ViewModel's lifetime and hands
 * each response's data to a caller-supplied callback. Every method launches on viewModelScope with
 * requestFailed as the coroutine context. The callback runs only after the suspending call
 * returns. No state is shared, so the calls can be made in any order.
 */
package com.valtabex.android.haotiku.ui.test.article

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.ArticleCommentEntity
import com.valtabex.android.haotiku.api.ArticleEntity
import com.valtabex.android.haotiku.api.BaseResultEntity
import com.valtabex.android.haotiku.api.PageEntity
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch

class ArticleViewModel : ViewModel() {

    //获取科目专题分页列表
    fun pageArticle(pageNo: Int, categoryId: Int, func: (PageEntity<ArticleEntity>) -> Unit) {
        // viewModelScope is cancelled when the ViewModel is cleared, so func may never run if the
        // screen goes away first.
        viewModelScope.launch(requestFailed) {
            // Only the response's data field reaches the callback; the rest of the response is not
            // passed on.
            func(ApiServiceClient.apiService.pageArticle(pageNo, categoryId).data)
        }
    }

    //获取专题详情
    fun getArticleDetails(articleId: Int, func: (ArticleEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getArticleDetails(articleId).data)
        }
    }

    //获取文章评论列表
    fun getArticleComment(articleId: Int, func: (List<ArticleCommentEntity>) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.getArticleComment(articleId).data)
        }
    }

    //提交文章评论
    fun submitArticleComment(articleId: Int, content: String, func: (ArticleCommentEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            func(ApiServiceClient.apiService.submitArticleComment(articleId, content).data)
        }
    }

    //给文章评论或者文章点赞
    fun articleThumbUp(articleId: Int,commentId: Int, func: (ArticleCommentEntity) -> Unit) {
        viewModelScope.launch(requestFailed) {
            // Both ids are sent together, and the updated comment entity comes back.
            func(ApiServiceClient.apiService.articleThumbUp(articleId,commentId).data)
        }
    }

    //广告点击量
    fun getAdvertiseClick(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        // This is launched the same way as the methods above, so it is also cancelled with the
        // ViewModel.
        viewModelScope.launch(requestFailed) {
            ApiServiceClient.apiService.getAdvertiseClick(id)

        }
    }
}
