package com.valtabex.android.haotiku.api

import com.valtabex.android.common.pay.WxConfig
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @Description: Service Api
 */

interface ApiService {

    /**
     * 获取首页广告图
     */
    @GET("api/home/getHomeAdvertise")
    suspend fun getHomeBanner(): BaseResultEntity<List<HomeAdvertiseEntity>>

    /**
     * 首页数据统计
     */
    @GET("api/home/getIndexCount")
    suspend fun getIndexCount(): BaseResultEntity<HomeCountEntity>

    /**
     * 获取广告
     */
    @GET("api/advertise/getAdvertise1")
    suspend fun getAdvertise(): BaseResultEntity<AdEntity>

    /**
     * 广告点击量统计
     */
    @GET("api/advertise/getAdvertiseClick")
    suspend fun getAdvertiseClick(@Query("id") id: Int): BaseResultEntity<Any>

    /**
     * 获取用户基本信息
     */
    @GET("api/user/getUserIndex")
    suspend fun getUserIndex(): BaseResultEntity<UserEntity>

    /**
     * 签到
     */
    @POST("api/user/punch")
    suspend fun sign(): BaseResultEntity<UserEntity>

    /**
     * 获取最新文章
     */
    @GET("api/home/getArticle")
    suspend fun getArticle(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResultEntity<PageEntity<ArticleEntity>>

    /**
     * 获取章节列表
     */
    @GET("api/question/getChapter")
    suspend fun getTestChapter(): BaseResultEntity<List<ChapterEntity>>

    /**
     * 获取章节下的考题
     */
    @GET("api/question/getChapterQuestion")
    suspend fun getChapterQuestion(
        @Query("chapterId") chapterId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 答题
     */
    @POST("api/question/answerQuestion")
    suspend fun answerQuestion(
        @Query("objectId") objectId: Int,
        @Query("questionId") questionId: Int,
        @Query("source") source: Int,
        @Query("removeCorrect") removeCorrect: Boolean,
        @Query("score") score: Int?,
        @Query("userAnswer") userAnswer: String
    ): BaseThreeResultEntity<Any, Double, Boolean>

    /**
     * 提交试卷
     */
    @POST("api/question/commitExamPaper")
    suspend fun commitExamPaper(@Body requestBody: RequestBody): BaseResultEntity<ExamPaperRecordEntity>

    /**
     * 获取模考中心数据
     */
    @GET("api/question/pageModule")
    suspend fun pageModule(@Query("pageNo") pageNo: Int): BaseResultEntity<PageEntity<ModuleEntity>>

    /**
     * 获取模块考题列表
     */
    @GET("api/question/getModuleQuestion")
    suspend fun getModuleQuestion(
        @Query("moduleId") moduleId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 根据考试类型获取考试列表
     */
    @GET("api/question/pageExamPaper")
    suspend fun pageExamPaper(
        @Query("type") type: Int,
        @Query("status") status: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<ExamPaperEntity>>

    /**
     * 购买试卷
     */
    @POST("api/question/buyExamPaper")
    suspend fun buyExamPaper(@Query("examPaperId") examPaperId: Int): BaseResultEntity<Boolean>

    /**
     * 获取试卷考题
     */
    @GET("api/question/getExamPaperQuestion")
    suspend fun getExamPaperQuestion(
        @Query("examPaperId") examPaperId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取讨论题
     */
    @GET("api/question/discussQuestion")
    suspend fun getDiscussQuestion(): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取重点列表
     */
    @GET("api/question/getImportantPoint")
    suspend fun getImportantPoint(): BaseResultEntity<List<ImportantPointEntity>>

    /**
     * 获取重点下的子重点列表
     */
    @GET("api/question/getImportantPoint")
    suspend fun getImportantPoint(@Query("parentId") parentId: Int): BaseResultEntity<List<ImportantPointEntity>>

    /**
     * 获取知识点列表
     */
    @GET("api/question/getKnowledge")
    suspend fun getKnowledge(): BaseResultEntity<List<KnowledgeEntity>>

    /**
     * 获取知识点下的考题
     */
    @GET("api/question/getKnowledgeQuestion")
    suspend fun getKnowledgeQuestion(
        @Query("knowledgeId") knowledgeId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 歌赋串记
     */
    @GET("api/question/getFamousQuestion")
    suspend fun getFamousQuestion(
        @Query("famousId") famousId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取歌赋串记列表
     */
    @GET("api/question/pageFamous")
    suspend fun pageFamous(
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<FamousEntity>>

    /**
     * 主观题
     */
    @GET("api/question/getSubjectiveQuestion")
    suspend fun getSubjectiveQuestion(
        @Query("subjectiveId") subjectiveId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取主观题列表
     */
    @GET("api/question/pageSubjective")
    suspend fun pageSubjective(
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<SubjectiveEntity>>

    /**
     * 收藏试题中点击收藏类型获取题目列表
     */
    @GET("api/question/getFavoritesQuestion")
    suspend fun getFavoritesQuestion(@Query("type") type: Int)
            : BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取分组练习列表
     */
    @GET("api/question/getGroupQuestion")
    suspend fun getGroupQuestion(@Query("type") type: Int)
            : BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 错题练习中点击类型获取题目列表
     */
    @GET("api/question/getIncorrectQuestion")
    suspend fun getIncorrectQuestion(@Query("type") type: Int)
            : BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>


    /**
     * 题型练习
     */
    @GET("api/question/getRandomQuestion")
    suspend fun getRandomQuestion(): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取课时下的考题
     */
    @GET("api/course/getLessonQuestion")
    suspend fun getLessonQuestion(
        @Query("courseId") courseId: Int,
        @Query("lessonId") lessonId: Int
    ): BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 获取站内信
     */
    @GET("api/notice/pageNotice")
    suspend fun pageNotice(
        @Query("category") category: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<NoticeEntity>>

    /**
     * 获取站内信数量
     */
    @GET("api/notice/getNoticeCount")
    suspend fun getNoticeCount(): BaseResultEntity<NoticeCountEntity>

    /**
     * 获取新闻列表
     */
    @GET("api/home/getNews")
    suspend fun getNews(@Query("pageNo") pageNo: Int): BaseResultEntity<PageEntity<NewsEntity>>

    /**
     * 获取新闻列表
     */
    @GET("api/news/pageNews")
    suspend fun getPageNews(@Query("pageNo") pageNo: Int): BaseResultEntity<PageEntity<NewsEntity>>

    /**
     * 获取问答列表
     */
    @GET("api/home/getQuestionAsk")
    suspend fun getQuestionAsk(): BaseResultEntity<PageEntity<QuestionAskEntity>?>

    /**
     * 分页获取问答列表
     */
    @GET("api/home/getQuestionAsk")
    suspend fun getQuestionAsk(@Query("pageNo") pageNo: Int)
            : BaseResultEntity<PageEntity<QuestionAskEntity>?>

    /**
     * 查询提问列表
     */
    @GET("api/question/pageQuestionAsk")
    suspend fun questionAsk(@Query("questionId") questionId: Int)
            : BaseResultEntity<PageEntity<QuestionAskEntity>?>

    /**
     * 获取问答列表
     */
    @GET("api/question/pageQuestionAsk")
    suspend fun questionAsk(
        @Query("questionId") questionId: Int,
        @Query("status") status: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<QuestionAskEntity>?>

    /**
     * 查询我的问答列表
     */
    @GET("api/user/pageMyAsk")
    suspend fun pageMyAsk(@Query("pageNo") pageNo: Int)
            : BaseResultEntity<PageEntity<MyQuestionAskEntity>?>

    /**
     * 查询我的回答列表
     */
    @GET("api/user/pageMyAnswer")
    suspend fun pageMyAnswer(@Query("pageNo") pageNo: Int)
            : BaseResultEntity<PageEntity<QuestionAskEntity>?>

    /**
     * 查询我的课程列表
     */
    @GET("api/user/pageMyCourse")
    suspend fun pageMyCourse(@Query("pageNo") pageNo: Int): BaseResultEntity<PageEntity<CourseEntity>>

    /**
     * 获取公告详情
     */
    @GET("api/news/detail")
    suspend fun getNewsDetails(@Query("newsId") newsId: Int): BaseResultEntity<NewsEntity>

    /**
     * 获取文章详情
     */
    @GET("api/article/detail")
    suspend fun getArticleDetails(@Query("articleId") articleId: Int): BaseResultEntity<ArticleEntity>

    /**
     * 获取学习视频详情
     */
    @GET("api/course/detail")
    suspend fun getCourseDetails(@Query("courseId") courseId: Int): BaseResultEntity<CourseEntity>

    /**
     * 获取资源详情
     */
    @GET("api/resource/detail")
    suspend fun getResourceDetail(@Query("resourceId") resourceId: Int): BaseResultEntity<ResourceEntity>

    /**
     * 获取题目详情，解析等
     */
    @GET("api/question/getQuestionDetail")
    suspend fun getQuestionDetail(@Query("questionId") questionId: Int): BaseResultEntity<QuestionEntity>

    /**
     * 收藏题目
     */
    @POST("api/question/favorites")
    suspend fun favoritesQuestion(@Query("questionId") questionId: Int): BaseResultEntity<Any>

    /**
     * 查询收藏类型以及数量
     */
    @GET("api/question/getFavoritesCount")
    suspend fun getFavoritesCount(): BaseResultEntity<List<QuestionTypeCountEntity>>

    /**
     * 删除收藏题目
     */
    @POST("api/question/removeFavorites")
    suspend fun removeFavorites(@Query("questionId") questionId: Int): BaseResultEntity<Any>

    /**
     * 查询错题类型以及数量
     */
    @GET("api/question/getIncorrectCount")
    suspend fun getIncorrectCount(): BaseResultEntity<List<QuestionTypeCountEntity>>

    /**
     * 查询题目统计
     */
    @GET("api/question/getQuestionStatictics")
    suspend fun getQuestionStatictics(): BaseResultEntity<QuestionStatictics>

    /**
     * 删除回答
     */
    @POST("api/user/deleteAnswer")
    suspend fun deleteAnswer(@Query("answerId") id: Int): BaseResultEntity<Any>

    /**
     * 根据提问删除回答
     */
    @POST("api/user/deleteAnswer")
    suspend fun deleteAnswerByAsk(@Query("askId") id: Int): BaseResultEntity<Any>

    /**
     * 根据题型删除错题本
     */
    @POST("api/question/removeIncorrectQuestionType")
    suspend fun removeIncorrectQuestionType(@Query("types") types: List<Int>): BaseResultEntity<Any>

    /**
     * 查询我的账单记录
     * changeType 1，收入 2，支出，moneyType 1-现金 2-金币 3-积分
     */
    @GET("api/user/pageMoneyChange")
    suspend fun pageMoneyChange(
        @Query("changeType") changeType: Int,
        @Query("moneyType") moneyType: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<MoneyChangeEntity>>

    /**
     * 查询充值金币列表
     */
    @GET("api/user/listPackage")
    suspend fun listPackage(): BaseResultEntity<MyCoinEntity>

    /**
     * 创建充值金币订单 返回订单id
     */
    @POST("api/user/recharge")
    suspend fun recharge(@Query("packageId") packageId: Int): BaseResultEntity<CoinOrderEntity>

    /**
     * 创建vip订单 返回订单id
     */
    @POST("api/vip/buyVip")
    suspend fun buyVip(@Query("packageId") packageId: Int): BaseResultEntity<VipOrderEntity>

    /**
     * 微信支付充值金币订单
     */
    @POST("api/user/payRechargeOrderWx")
    suspend fun payRechargeOrderWx(@Query("orderId") orderId: Int): BaseResultEntity<WxConfig>

    /**
     * 支付宝支付充值金币订单
     */
    @POST("api/user/payRechargeOrderAlipay")
    suspend fun payRechargeOrderAlipay(@Query("orderId") orderId: Int): BaseResultEntity<String>

    /**
     * 微信支付vip订单
     */
    @POST("api/vip/payVipOrderWx")
    suspend fun payVipOrderWx(@Query("orderId") orderId: Int): BaseResultEntity<WxConfig>

    /**
     * 支付宝支付vip订单
     */
    @POST("api/vip/payVipOrderAlipay")
    suspend fun payVipOrderAlipay(@Query("orderId") orderId: Int): BaseResultEntity<String>

    /**
     * 用户签到
     */
    @POST("api/user/punch")
    suspend fun punch(): BaseResultEntity<Any>

    /**
     * 提交评论
     */
    @POST("api/question/comment")
    suspend fun submitComment(
        @Query("content") content: String,
        @Query("questionId") questionId: Int,
        @Query("type") type: Int
    ): BaseResultEntity<QuestionCommentEntity>

    /**
     * 获取评论列表
     */
    @GET("api/question/getQuestionComment")
    suspend fun getQuestionComment(
        @Query("questionId") questionId: Int
    ): BaseResultEntity<List<QuestionCommentEntity>>

    /**
     * 为评论点赞
     */
    @POST("api/question/thumbUp")
    suspend fun thumbUp(
        @Query("questionId") questionId: Int,
        @Query("commentId") commentId: Int,
    ): BaseResultEntity<QuestionCommentEntity>

    /**
     * 题目纠错
     */
    @POST("api/question/correctingQuestion")
    suspend fun correctingQuestion(
        @Query("questionId") questionId: Int,
        @Query("type") type: Int,
        @Query("content") content: String
    ): BaseResultEntity<QuestionCorrectingEntity>

    /**
     * 提交问答的回答
     */
    @POST("api/question/answerAsk")
    suspend fun answerAsk(
        @Query("askId") askId: Int?,
        @Query("id") id: Int?,
        @Query("content") content: String,
    ): BaseResultEntity<Any>

    /**
     * 提问
     */
    @POST("api/question/ask")
    suspend fun askQuestion(
        @Query("coin") coin: Int,
        @Query("content") content: String,
        @Query("questionId") questionId: Int
    ): BaseResultEntity<QuestionAskEntity>

    /**
     * 删除我的问答
     */
    @POST("api/user/delMyAsk")
    suspend fun delMyAsk(@Query("askId") id: Int): BaseResultEntity<Any>

    /**
     * 采纳答案
     */
    @POST("api/question/acceptAskAnswer")
    suspend fun acceptAskAnswer(@Query("answerId") answerId: Int): BaseResultEntity<QuestionAskEntity>

    /**
     * 上传题目图片
     */
    @GET("api/question/uploadQuestion")
    suspend fun uploadQuestion(
        @Query("description") description: String,
        @Query("images") images: String
    ): BaseResultEntity<Any>

    /**
     * 查询全部课程
     */
    @GET("api/home/getCourse")
    suspend fun getCourse(@Query("recommend") recommend: Boolean)
            : BaseResultEntity<PageEntity<CourseEntity>>


    /**
     * 按分类获取课程列表
     */
    @GET("api/course/pageCourse")
    suspend fun pageCourse(
        @Query("categoryId") categoryId: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<CourseEntity>>

    /**
     * 按标题搜索课程
     */
    @GET("api/course/pageCourse")
    suspend fun pageCourse(
        @Query("title") title: String,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<CourseEntity>>

    /**
     * 搜索题目
     */
    @GET("api/question/searchQuestion")
    suspend fun searchQuestion(
        @Query("keyword") keyword: String,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<QuestionEntity>>

    /**
     * 获取提问
     */
    @GET("api/question/getQuestionAskDetail")
    suspend fun getQuestionAskDetail(@Query("askId") askId: Int): BaseResultEntity<QuestionAskEntity>

    /**
     * 得到协议
     */
    @GET("api/config/getAgreement")
    suspend fun getAgreement(@Query("type") type: Int): BaseResultEntity<String>

    /**
     * 获取视频详情
     */
    @GET("api/user/getVideoDetail")
    suspend fun getVideoDetail(@Query("videoId") videoId: Int): BaseResultEntity<QuestionVideoEntity>

    /**
     * 点击购买视频
     */
    @GET("api/question/buyVideo")
    suspend fun buyVideo(
        @Query("videoId") videoId: Int,
        @Query("questionId") questionId: Int?
    ): BaseResultEntity<Boolean>

    /**
     * 购买提问
     */
    @GET("api/question/buyQuestionAsk")
    suspend fun buyQuestionAsk(@Query("askId") askId: Int): BaseResultEntity<Boolean>

    /**
     * 评论视频
     */
    @POST("api/question/commentVideo")
    suspend fun commentVideo(
        @Query("videoId") videoId: Int,
        @Query("star") star: Int,
        @Query("content") content: String
    ): BaseResultEntity<Boolean>

    /**
     * 我的视频列表
     * status 全部 (1-待支付 2-未审核 3-审核通过 4-审核失败 5-完成)，传0表示全部
     */
    @GET("api/user/pageMyVideo")
    suspend fun pageMyVideo(
        @Query("status") status: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<QuestionVideoEntity>>

    /**
     * 获取视频打赏明细
     */
    @GET("api/user/getVideoRewardDetail")
    suspend fun getVideoRewardDetail(@Query("videoId") id: Int): BaseResultEntity<List<MoneyChangeEntity>>

    /**
     * 得到视频默认打赏值
     */
    @GET("api/config/getVideoDefaultReward")
    suspend fun getVideoDefaultReward(): BaseResultEntity<Double>

    /**
     * 获取排行
     */
    @GET("api/user/getRank")
    suspend fun getRank(@Query("type") type: Int): BaseResultEntity<RankEntity>

    /**
     * 查询我的用户地址列表
     */
    @GET("api/user/getUserAddress")
    suspend fun getUserAddress(): BaseResultEntity<List<UserAddressEntity>>

    /**
     * 查询地址列表
     */
    @GET("api/user/getUserAddress")
    suspend fun getAddressList(): BaseResultEntity<List<UserAddress>>


    /**
     * 搜索书籍
     */
    @GET("api/mall/getBooks")
    suspend fun searchBookFromShop(
        @Query("keyword") keyword: String,
        @Query("city") cityName: String,
        @Query("elec") isElec: Int,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<MallBookEntity>>

    /**
     *获取商城的广告
     */
    @GET("api/mall/banner/get")
    suspend fun getShopBanner(): BaseResultEntity<List<MallBannerEntity>>

    /**
     *获取商城的书籍类型
     */
    @GET("api/mall/getCategory")
    suspend fun getShopCategory(@Query("city") cityName: String): BaseResultEntity<List<MallCategoryEntity>>

    /**
     *获取商城的书籍
     */
    @GET("api/mall/getBooks")
    suspend fun getBookFromCategory(
        @Query("categoryId") categoryId: Int,
        @Query("city") cityName: String,
        @Query("pageNo") pageNo: Int
    ): BaseResultEntity<PageEntity<MallBookEntity>>

    /**
     * 获取书籍详情
     */
    @GET("api/mall/getBooksDetail")
    suspend fun getBooksDetail(@Query("id") id: Int): BaseResultEntity<MallBookDetail>

    /**
     * 获取视频详情
     */
    @GET("api/question/getQuestionVideoDetail")
    suspend fun getQuestionVideoDetail(@Query("id") id: String?): BaseResultEntity<QuestionVideoEntity>

    /**
     * 获取题目视频
     */
    @GET("api/question/getQuestionVideo")
    suspend fun getQuestionVideo(@Query("questionId") questionId: Int): BaseResultEntity<List<QuestionVideoEntity>>

    /**
     * 获取奖励
     */
    @GET("api/user/getReward")
    suspend fun getReward(): BaseResultEntity<RewardEntity>

    /**
     * 根据题目id获取薄弱点视频
     */
    @GET("api/question/weakness")
    suspend fun weakness(@Query("ids") ids: List<Int>): BaseResultEntity<List<QuestionVideoEntity>?>

    /**
     * 获取签到日历
     */
    @GET("api/user/getPunch")
    suspend fun getSignData(): BaseResultEntity<MyPunchEntity>

    /**
     * 新增题目视频
     */
    @POST("api/question/saveQuestionVideo")
    suspend fun saveQuestionVideo(
        @Query("url") url: String,
        @Query("description") description: String,
        @Query("questionId") questionId: Int
    ): BaseResultEntity<QuestionVideoEntity>

    /**
     * 修改题目视频
     */
    @POST("api/question/saveQuestionVideo")
    suspend fun saveQuestionVideo(
        @Query("id") id: Int?,
        @Query("url") url: String,
        @Query("description") description: String,
        @Query("questionId") questionId: Int
    ): BaseResultEntity<QuestionVideoEntity>

    /**
     * 获取阿里的OSS
     */
    @GET("aliyun/oss/policy")
    suspend fun aliOss(): BaseResultEntity<OssPolicyResultEntity>

    /**
     * 获取OSS配置
     */
    @GET("api/config/getOssConfig")
    suspend fun getOssConfig(): BaseResultEntity<OSSConfig>

    /**
     * 获取理解重点题目
     */
    @GET("api/question/getImportantPointQuestion")
    suspend fun getImportantPointQuestion(@Query("importantPointId") importantPointId: Int)
            : BaseThreeResultEntity<List<QuestionEntity>, AnswerCardMainEntity, NameEntity>

    /**
     * 修改用户信息
     */
    @POST("api/user/updateUserInfo")
    suspend fun updateUserInfo(
        @Query("headImage") headImage: String?,
        @Query("nickName") nickName: String?
    ): BaseResultEntity<Any>

    /**
     * 修改手机号
     */
    @POST("api/user/updateUserMobile")
    suspend fun updateUserMobile(
        @Query("authCode") authCode: String?,
        @Query("mobile") mobile: String?
    ): BaseResultEntity<Any>

    /**
     * 获取后台配置给用户看的内容
     */
    @GET("api/config/getVipPublicize")
    suspend fun getVipPublicize(): BaseResultEntity<String>

    /**
     * 删除我的视频
     */
    @POST("api/user/deleteVideo")
    suspend fun deleteVideo(@Query("videoId") videoId: Int): BaseResultEntity<Any>

    /**
     * 文章点赞
     */
    @POST("api/article/thumbUp")
    suspend fun articleThumbUp(@Query("articleId") articleId: Int, @Query("commentId") commentId: Int)
            : BaseResultEntity<ArticleCommentEntity>

    /**
     * 获取课程分类
     */
    @GET("api/course/listCategory")
    suspend fun listCategory(): BaseResultEntity<List<TabTypeEntity>>

    /**
     * 获取文章分类
     */
    @GET("api/article/listCategory")
    suspend fun getArticleCategory(): BaseResultEntity<List<TabTypeEntity>>

    /**
     * 获取文章列表
     */
    @GET("api/article/pageArticle")
    suspend fun pageArticle(@Query("pageNo") pageNo: Int, @Query("categoryId") categoryId: Int)
            : BaseResultEntity<PageEntity<ArticleEntity>>


    /**
     * 企业合作
     */
    @POST("api/user/cooperationApply")
    suspend fun cooperationApply(
        @Query("content") content: String,
        @Query("mobile") mobile: String,
        @Query("name") name: String
    ): BaseResultEntity<Any>

    /**
     * 加入我们
     */
    @POST("api/user/addRecruit")
    suspend fun addRecruit(
        @Query("job") job: String,
        @Query("mobile") mobile: String,
        @Query("name") name: String,
        @Query("description") description: String
    ): BaseResultEntity<Any>


    /**
     * 获取所有job
     */
    @POST("api/user/getRecruitJob")
    suspend fun getRecruitJob(): BaseResultEntity<List<String>>

    /**
     * 评论列表
     */
    @GET("api/article/getArticleComment")
    suspend fun getArticleComment(@Query("articleId") articleId: Int): BaseResultEntity<List<ArticleCommentEntity>>

    /**
     * 提交评论
     */
    @POST("api/article/comment")
    suspend fun submitArticleComment(
        @Query("articleId") articleId: Int,
        @Query("content") content: String
    ): BaseResultEntity<ArticleCommentEntity>

    /**
     * 错题下载收费检查
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]当前支持单类型下载
     */
    @GET("api/question/checkDownloadIncorrect")
    suspend fun checkDownloadIncorrect(@Query("types") types: List<Int>): BaseDoubleResultEntity<Boolean, Int>

    /**
     * 选择下载类型，无论是否收费，提交类型在后台做业务
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]当前支持单类型下载
     */
    @POST("api/question/buyDownloadIncorrect")
    suspend fun buyDownloadIncorrect(@Query("types") types: List<Int>): BaseResultEntity<Any>

    /**
     * 错题下载
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]-支持多选使用","分隔
     */
    @GET("api/question/downloadIncorrect")
    suspend fun downloadIncorrect(@Query("types") types: List<Int>): String

    /**
     * 收藏收费检查
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]当前支持单类型下载
     */
    @GET("api/question/checkDownloadFavorites")
    suspend fun checkDownloadFavorites(@Query("types") types: List<Int>): BaseDoubleResultEntity<Boolean, Int>

    /**
     * 选择下载类型，无论是否收费，提交类型在后台做业务
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]当前支持单类型下载
     */
    @POST("api/question/buyDownloadFavorites")
    suspend fun buyDownloadFavorites(@Query("types") types: List<Int>): BaseResultEntity<Any>

    /**
     * 收藏下载
     * @param types string 试题类型[1:已掌握,2:未掌握,3:收藏,4:错题]-支持多选使用","分隔
     */
    @GET("api/question/downloadFavorites")
    suspend fun downloadFavorites(@Query("types") types: List<Int>): String

    /**
     * 发送邮箱
     */
    @GET("api/resource/sendMail")
    suspend fun sendMail(@Query("mailAddress") mailAddress: String, @Query("resourceId") resourceId: Int)
            : BaseResultEntity<Any>

    /**
     * 修改密码（密码放在表单里，不进地址）
     */
    @FormUrlEncoded
    @POST("api/login/updatePassword")
    suspend fun updatePassword(
        @Field("password") password: String,
        @Query("mobile") mobile: String,
        @Query("authCode") authCode: String
    ): BaseResultEntity<Any>

    /**
     * 更新用户城市
     */
    @POST("api/user/saveUserCity")
    suspend fun saveUserCity(@Query("cityName") cityName: String): BaseResultEntity<Any>


    /**
     * 获取所有城市
     */
    @GET("api/area/getAllArea")
    suspend fun getAllArea(): BaseResultEntity<List<AreaEntity>>

    /**
     * 获取资源下载分类
     */
    @GET("api/resource/listCategory")
    suspend fun getDownloadCategory(): BaseResultEntity<List<TabTypeEntity>>

    /**
     * 获取资源列表
     */
    @GET("api/resource/pageResource")
    suspend fun pageResource(
        @Query("pageNo") pageNo: Int,
        @Query("categoryId") categoryId: Int
    ): BaseResultEntity<PageEntity<ResourceEntity>>

    /**
     * 建议反馈
     */
    @POST("api/user/feedback")
    suspend fun feedback(
        @Query("content") content: String,
        @Query("os") os: String,
        @Query("version") version: String
    ): BaseResultEntity<Any>

    /**
     * 删除用户账号
     */
    @POST("api/user/deleteUser")
    suspend fun delUserAccount(): BaseResultEntity<Any>

    /**
     * 添加或修改地址
     */
    @POST("api/user/addUserAddress")
    suspend fun addUserAddress(
        @Query("id") id: Int?,
        @Query("name") name: String,
        @Query("phoneNumber") phoneNumber: String,
        @Query("province") province: String,
        @Query("city") city: String,
        @Query("region") region: String,
        @Query("detailAddress") detailAddress: String,
        @Query("defaultStatus") defaultStatus: Int
    ): BaseResultEntity<UserAddressEntity>

    /**
     * 编辑地址
     */
    @POST("api/user/addUserAddress")
    suspend fun editorUserAddress(
        @Query("id") id: Int?,
        @Query("name") name: String,
        @Query("phoneNumber") phoneNumber: String,
        @Query("province") province: String,
        @Query("city") city: String,
        @Query("region") region: String,
        @Query("detailAddress") detailAddress: String,
        @Query("defaultStatus") defaultStatus: Int
    ): BaseResultEntity<UserAddressEntity>


    /**
     * 删除地址
     */
    @POST("api/user/delUserAddress")
    suspend fun deleteAddress(@Query("id") id: Int): BaseResultEntity<Any>

    /**
     * 查询默认地址
     */
    @GET("api/user/getDefaultUserAddress")
    suspend fun getDefaultUserAddress(): BaseResultEntity<UserAddressEntity>

    /**
     * 购买课程
     */
    @POST("api/course/buyCourse")
    suspend fun buyCourse(
        @Query("addressId") addressId: Int?,
        @Query("courseId") courseId: Int
    ): BaseResultEntity<CourseOrderEntity>


    /**
     * 获取课程支付连接
     */
    @POST("api/course/payCourseOrderWx")
    suspend fun payCourseOrderWx(@Query("orderId") orderId: Int): BaseResultEntity<WxConfig>

    /**
     * 获取课程支付连接
     */
    @POST("api/course/payCourseOrderAlipay")
    suspend fun payCourseOrderAlipay(@Query("orderId") orderId: Int): BaseResultEntity<String>

    /**
     * 新增考生绑定微信帐号
     */
    @POST("api/user/bindWeixin")
    suspend fun bindWeixin(@Query("code") code: String): BaseResultEntity<WithdrawAccountEntity>

    /**
     * 绑定支付微信
     */
    @POST("api/user/updateWeixinAccount")
    suspend fun updateWeixinAccount(@Query("id") id: Int, @Query("trueName") trueName: String)
            : BaseResultEntity<Any>

    /**
     * 新增支付宝
     */
    @POST("api/user/addAliPayAccount")
    suspend fun addAliPayAccount(@Query("account") account: String, @Query("trueName") trueName: String)
            : BaseResultEntity<Any>

    /**
     * 获取提现账户
     */
    @GET("api/user/getWithdrawAccount")
    suspend fun getWithdrawAccount(@Query("type") type: Int): BaseResultEntity<List<WithdrawAccountEntity>>

    /**
     * 删除设备
     */
    @POST("api/user/delUserDevice")
    suspend fun delUserDevice(@Query("id") id: Int): BaseResultEntity<Any>

    /**
     * 获取设备列表
     */
    @POST("api/user/getUserDevice")
    suspend fun getUserDevice(): BaseResultEntity<List<UserDeviceEntity>>

    /**
     * 用户提现
     */
    @POST("api/user/withdraw")
    suspend fun withdraw(
        @Query("accountId") accountId: Int,
        @Query("amount") amount: Double
    ): BaseResultEntity<Any>

    /**
     * 获取账单详情
     */
    @GET("api/bill/getBill")
    suspend fun getBill(): BaseResultEntity<PageEntity<BillEntity>>

    /**
     * 获取推广奖励
     */
    @GET("api/config/getSpreadReward")
    suspend fun getSpreadReward(): BaseResultEntity<SpreadRewardEntity>

    /**
     * 获取推广统计
     */
    @GET("api/user/getSpreadStatictics")
    suspend fun getSpreadStatictics(): BaseResultEntity<SpreadMoney>


    /**
     * 获取订单列表
     */
    @GET("api/mallOrder/orderList")
    suspend fun getOrderList(@Query("pageNo") pageNo: Int, @Query("status") status: Int)
            : BaseResultEntity<PageEntity<MallOrderList>>

    /**
     * 创建订单
     * @param requestBody 入参
     */
    @POST("api/mallOrder/createOrder")
    suspend fun createMallOrder(@Body requestBody: RequestBody): BaseDoubleResultEntity<WxConfig, String>

    /**
     * 取消订单
     */
    @GET("api/mallOrder/cancelOrder")
    suspend fun cancelOrder(@Query("id") id: Int): BaseResultEntity<Any>

    /**
     * 订单详情
     */
    @GET("api/mallOrder/orderDetail")
    suspend fun getOrderDetail(@Query("id") id: Int): BaseResultEntity<MallOrderList>

    /**
     * 删除订单
     */
    @GET("api/mallOrder/deleteOrder")
    suspend fun deleteOrder(@Query("id") id: Int): BaseResultEntity<Any>

    /**
     * 获取物流详情
     */
    @GET("api/mallOrder/getExpressInfo")
    suspend fun getExpressInfo(@Query("id") id: Int): BaseResultEntity<LogisticsEntity>

    /**
     * 个人中心订单确认收货
     */
    @GET("api/mallOrder/confirmOrder")
    suspend fun confirmOrder(@Query("id") id: Int, ): BaseResultEntity<Any>

    /**
     * 申请退货
     */
    @GET("api/mallOrder/cancelOrder")
    suspend fun orderReturn(
        @Query("id") id: Int,
        @Query("refunRemark") refunRemark: String,
        @Query("refundReason") refundReason: String,
    ): BaseResultEntity<Any>

    /**
     * 撤回退货申请
     */
    @GET("api/mallOrder/revokeRefund")
    suspend fun revokeReturnApply(@Query("id") id: Int,): BaseResultEntity<Any>

    /**
     *获取退货退款原因
     */
    @GET("api/mallOrder/getRefundReason")
    suspend fun getRefundReason(): BaseResultEntity<List<String>>

    /**
     * 获取vip须知
     */
    @GET("api/config/getVipNotice")
    suspend fun getVipNotice(): BaseResultEntity<String>

    /**
     * 获取vip套餐
     */
    @GET("api/vip/listPackage")
    suspend fun getVipPackage(): BaseResultEntity<List<VipPackageEntity>>
}
