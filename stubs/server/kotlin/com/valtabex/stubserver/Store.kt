// Part of the test-only stand-in for the app's backend: the data model and the in-memory store.
package com.valtabex.stubserver

import com.google.gson.Gson
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun now(): String = LocalDateTime.now().format(TIME)
fun parseTime(s: String): LocalDateTime? = if (s.isBlank()) null else runCatching { LocalDateTime.parse(s, TIME) }.getOrNull()
fun hash(s: String): String = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
fun money(d: Double): Double = Math.round(d * 100) / 100.0

val QUESTION_TYPES = listOf("单选题", "多选题", "判断题", "简答题", "论述题", "案例分析题", "材料题", "计算题", "综合题")
fun typeName(t: Int) = QUESTION_TYPES.getOrElse(t) { "其他" }

class Area(var id: Int = 0, var name: String = "", var children: MutableList<Area> = mutableListOf())
class Node(
    var id: Int = 0, var name: String = "", var parentId: Int = 0, var cityName: String = "", var description: String = "",
    var star: Int = 0, var content: String = "", var videoUrl: String = "", var thumbnail: String = ""
)
class Question(
    var id: Int = 0, var type: Int = 0, var title: String = "", var options: MutableList<String> = mutableListOf(),
    var answer: String = "", var analysis: String = "", var score: Double = 2.0, var vip: Boolean = false, var hitType: Int = 1,
    var chapters: List<Int> = listOf(), var modules: List<Int> = listOf(), var knowledge: List<Int> = listOf(),
    var points: List<Int> = listOf(), var subjectives: List<Int> = listOf(), var famous: List<Int> = listOf(),
    var papers: List<Int> = listOf(), var groups: List<Int> = listOf(), var lessons: List<Int> = listOf(),
    var cityName: String = "", var createTime: String = "2024-01-01 08:00:00"
) {
    val subjective get() = type >= 3
}
class Paper(
    var id: Int = 0, var name: String = "", var type: Int = 0, var status: Int = 2, var coin: Double = 0.0, var vipCoin: Double = 0.0,
    var vip: Boolean = false, var recommend: String = "0", var people: Int = 0, var cityName: String = "", var description: String = ""
)
class User(
    var id: Int = 0, var mobile: String = "", var password: String = "", var name: String = "", var headImage: String = "",
    var cityName: String = "", var openId: String = "", var coin: Double = 0.0, var balance: Double = 0.0,
    var vipEnd: String = "", var agentEnd: String = "", var sex: Int = 0, var createTime: String = "",
    var baseAnswers: Int = 0, var baseCorrect: Int = 0, var inviterId: Int = 0, var rewardPrompted: Boolean = false, var deleted: Boolean = false
) {
    val vip get() = parseTime(vipEnd)?.isAfter(LocalDateTime.now()) == true
    val agent get() = parseTime(agentEnd)?.isAfter(LocalDateTime.now()) == true
}
class Device(var id: Int = 0, var userId: Int = 0, var model: String = "", var imei: String = "", var type: String = "", var time: String = "", var token: String = "", var createTime: String = "")
class SmsCode(var mobile: String = "", var type: Int = 0, var code: String = "", var createdAt: Long = 0, var used: Boolean = false)
class AnswerRec(var id: Int = 0, var userId: Int = 0, var questionId: Int = 0, var source: Int = 0, var objectId: Int = 0, var userAnswer: String = "", var score: Int? = null, var correct: Boolean = false, var createTime: String = "")
class Mark(var userId: Int = 0, var questionId: Int = 0, var createTime: String = "")
class Comment(var id: Int = 0, var questionId: Int = 0, var articleId: Int = 0, var userId: Int = 0, var type: Int = 0, var content: String = "", var createTime: String = "")
data class Like(val kind: String, val userId: Int, val commentId: Int)
class Correction(var id: Int = 0, var questionId: Int = 0, var userId: Int = 0, var type: Int = 0, var content: String = "", var status: Int = 0, var createTime: String = "")
class QuestionUpload(var id: Int = 0, var userId: Int = 0, var description: String = "", var images: String = "", var createTime: String = "")
class ExamRecord(
    var id: Int = 0, var userId: Int = 0, var examId: Int = 0, var source: Int = 0, var score: Double = 0.0, var objectiveScore: Double = 0.0,
    var subjectiveScore: Double = 0.0, var totalScore: Double = 0.0, var accurate: String = "0", var name: String = "", var createTime: String = "",
    var answers: MutableMap<Int, String> = mutableMapOf(), var correctIds: MutableList<Int> = mutableListOf()
)
class Purchase(var userId: Int = 0, var kind: String = "", var ref: String = "", var price: Double = 0.0, var createTime: String = "")
class Punch(var userId: Int = 0, var date: String = "")
class Address(
    var id: Int = 0, var userId: Int = 0, var name: String = "", var phoneNumber: String = "", var province: String = "", var city: String = "",
    var region: String = "", var detailAddress: String = "", var postCode: String = "", var defaultStatus: Int = 0, var createTime: String = ""
)
class Order(
    var id: Int = 0, var orderNo: String = "", var kind: String = "", var userId: Int = 0, var refId: Int = 0, var itemName: String = "",
    var count: Int = 1, var price: Double = 0.0, var totalAmount: Double = 0.0, var payType: Int = 0, var status: Int = 1,
    var createTime: String = "", var paymentTime: String = "", var address: Address? = null, var remark: String = "",
    var expressCompany: String = "", var expressNo: String = "", var shipTime: String = "", var refundStatus: Int = -1, var refundReason: String = "",
    var refundRemark: String = "", var refundApplyTime: String = "", var statusBeforeRefund: Int = 0, var deleted: Boolean = false
)
class Ledger(
    var id: Int = 0, var userId: Int = 0, var moneyType: Int = 1, var changeType: Int = 2, var money: Double = 0.0, var before: Double = 0.0,
    var after: Double = 0.0, var description: String = "", var orderId: Int = 0, var type: Int = 0, var videoId: Int = 0, var providerId: Int = 0, var createTime: String = ""
)
class WithdrawAccount(var id: Int = 0, var userId: Int = 0, var type: Int = 1, var account: String = "", var truename: String = "", var openId: String = "", var createTime: String = "")
class Withdrawal(var id: Int = 0, var userId: Int = 0, var accountId: Int = 0, var amount: Double = 0.0, var status: Int = 0, var createTime: String = "")
class Notice(var id: Int = 0, var userId: Int = 0, var category: Int = 3, var title: String = "", var read: Boolean = false, var createTime: String = "")
class Feedback(var id: Int = 0, var userId: Int = 0, var kind: String = "", var name: String = "", var mobile: String = "", var job: String = "", var content: String = "", var os: String = "", var version: String = "", var createTime: String = "")
class Video(
    var id: Int = 0, var questionId: Int = 0, var userId: Int = 0, var url: String = "", var thumbnail: String = "", var description: String = "",
    var coin: Double = 0.0, var status: Int = 0, var remark: String = "", var baseBuy: Int = 0, var createTime: String = "", var updateTime: String = ""
)
class VideoComment(var id: Int = 0, var videoId: Int = 0, var userId: Int = 0, var star: Int = 5, var content: String = "", var createTime: String = "")
class Ask(var id: Int = 0, var userId: Int = 0, var questionId: Int = 0, var content: String = "", var coin: Double = 0.0, var status: Int = 1, var createTime: String = "", var deleted: Boolean = false)
class AskAnswer(var id: Int = 0, var askId: Int = 0, var userId: Int = 0, var content: String = "", var accept: Boolean = false, var createTime: String = "")
class Category(var id: Int = 0, var name: String = "", var sort: Int = 0, var cityName: String = "")
class Article(
    var id: Int = 0, var categoryId: Int = 0, var title: String = "", var summary: String = "", var content: String = "", var images: String = "",
    var publisher: String = "", var publisherIcon: String = "", var publishDate: String = "", var readNum: Int = 0, var recommend: Boolean = false, var type: Int = 1
)
class News(var id: Int = 0, var title: String = "", var content: String = "", var linkTo: Int = 0, var url: String = "", var publisher: String = "", var publishDate: String = "")
class Banner(
    var id: Int = 0, var title: String = "", var image: String = "", var linkTo: Int = 0, var url: String = "", var slot: String = "",
    var type: Int = 0, var target: String = "", var clickCount: Int = 0, var sort: Int = 0
)
class Lesson(
    var id: Int = 0, var title: String = "", var thumbnail: String = "", var videoPath: String = "", var duration: Int = 0, var startTime: String = "",
    var endTime: String = "", var isFree: Boolean = false, var teacherName: String = "", var description: String = ""
)
class Course(
    var id: Int = 0, var categoryId: Int = 0, var title: String = "", var thumbnail: String = "", var images: String = "", var summary: String = "",
    var description: String = "", var tags: String = "", var price: Double = 0.0, var originalPrice: Double = 0.0, var free: Boolean = false,
    var recommend: Boolean = false, var attachmentType: Int = 0, var attachment: String = "", var expiryDays: Int = 365,
    var preferentialEndTime: String = "", var videoUrl: String = "", var virtualNum: Int = 0, var updateTime: String = "", var lessons: MutableList<Lesson> = mutableListOf()
)
class Resource(
    var id: Int = 0, var categoryId: Int = 0, var title: String = "", var url: String = "", var type: String = "pdf", var vip: Boolean = false,
    var canDownload: Boolean = true, var canReadNum: Int = 3, var downloadNum: Int = 0, var recommend: Boolean = false, var createBy: String = "", var publishDate: String = ""
)
class BookItem(var id: Int = 0, var name: String = "", var price: Double = 0.0, var storeCount: Int = 0, var picUrl: String = "")
class Book(
    var id: Int = 0, var categoryId: Int = 0, var name: String = "", var thumb: String = "", var pictures: MutableList<String> = mutableListOf(),
    var content: String = "", var price: Double = 0.0, var saleCount: Int = 0, var tag: String = "", var isElec: Int = 0, var cityName: String = "",
    var items: MutableList<BookItem> = mutableListOf()
)
class CoinPackage(var id: Int = 0, var coin: Double = 0.0, var price: Double = 0.0)
class VipPackage(var id: Int = 0, var month: Int = 1, var price: Double = 0.0, var recommend: Int = 0)
class Config(
    var vipNotice: String = "", var vipPublicize: String = "", var videoDefaultReward: Double = 5.0, var spreadVip: String = "", var spreadNormal: String = "",
    var refundReasons: MutableList<String> = mutableListOf(), var recruitJobs: MutableList<String> = mutableListOf(), var downloadCost: Int = 5,
    var askViewCoin: Double = 2.0, var bills: MutableList<String> = mutableListOf(), var customerServiceUrl: String = "", var customerServiceTime: String = "",
    var creditCardUrl: String = "", var tips: MutableMap<String, String> = mutableMapOf(), var agreements: MutableMap<String, String> = mutableMapOf()
)

class Store(
    var areas: MutableList<Area> = mutableListOf(),
    var users: MutableList<User> = mutableListOf(),
    var chapters: MutableList<Node> = mutableListOf(),
    var modules: MutableList<Node> = mutableListOf(),
    var knowledge: MutableList<Node> = mutableListOf(),
    var points: MutableList<Node> = mutableListOf(),
    var subjectives: MutableList<Node> = mutableListOf(),
    var famous: MutableList<Node> = mutableListOf(),
    var papers: MutableList<Paper> = mutableListOf(),
    var questions: MutableList<Question> = mutableListOf(),
    var comments: MutableList<Comment> = mutableListOf(),
    var articleComments: MutableList<Comment> = mutableListOf(),
    var videos: MutableList<Video> = mutableListOf(),
    var videoComments: MutableList<VideoComment> = mutableListOf(),
    var asks: MutableList<Ask> = mutableListOf(),
    var askAnswers: MutableList<AskAnswer> = mutableListOf(),
    var articleCategories: MutableList<Category> = mutableListOf(),
    var articles: MutableList<Article> = mutableListOf(),
    var news: MutableList<News> = mutableListOf(),
    var banners: MutableList<Banner> = mutableListOf(),
    var ads: MutableList<Banner> = mutableListOf(),
    var mallBanners: MutableList<Banner> = mutableListOf(),
    var courseCategories: MutableList<Category> = mutableListOf(),
    var courses: MutableList<Course> = mutableListOf(),
    var resourceCategories: MutableList<Category> = mutableListOf(),
    var resources: MutableList<Resource> = mutableListOf(),
    var mallCategories: MutableList<Category> = mutableListOf(),
    var books: MutableList<Book> = mutableListOf(),
    var coinPackages: MutableList<CoinPackage> = mutableListOf(),
    var vipPackages: MutableList<VipPackage> = mutableListOf(),
    var config: Config = Config(),
    var devices: MutableList<Device> = mutableListOf(),
    var smsCodes: MutableList<SmsCode> = mutableListOf(),
    var answers: MutableList<AnswerRec> = mutableListOf(),
    var wrongBook: MutableList<Mark> = mutableListOf(),
    var favourites: MutableList<Mark> = mutableListOf(),
    var likes: MutableSet<Like> = mutableSetOf(),
    var corrections: MutableList<Correction> = mutableListOf(),
    var questionUploads: MutableList<QuestionUpload> = mutableListOf(),
    var examRecords: MutableList<ExamRecord> = mutableListOf(),
    var purchases: MutableList<Purchase> = mutableListOf(),
    var punches: MutableList<Punch> = mutableListOf(),
    var addresses: MutableList<Address> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(),
    var ledger: MutableList<Ledger> = mutableListOf(),
    var withdrawAccounts: MutableList<WithdrawAccount> = mutableListOf(),
    var withdrawals: MutableList<Withdrawal> = mutableListOf(),
    var notices: MutableList<Notice> = mutableListOf(),
    var feedback: MutableList<Feedback> = mutableListOf(),
    var mails: MutableList<String> = mutableListOf(),
    var files: MutableMap<String, Pair<String, ByteArray>> = mutableMapOf(),
    var nextId: Int = 10000,
    var base: String = ""
) {
    fun id(): Int = ++nextId

    fun user(id: Int) = users.firstOrNull { it.id == id && !it.deleted }
    fun userByMobile(mobile: String) = users.firstOrNull { it.mobile == mobile && !it.deleted }
    fun userByToken(token: String?): User? {
        if (token.isNullOrBlank()) return null
        return devices.firstOrNull { it.token == token }?.let { user(it.userId) }
    }
    fun question(id: Int) = questions.firstOrNull { it.id == id }

    fun newUser(mobile: String, password: String?): User {
        val u = User(id = id(), mobile = mobile, password = password?.let { hash(it) } ?: "", name = "用户" + mobile.takeLast(4), createTime = now())
        users.add(u)
        notify(u.id, 3, "欢迎加入好题库，祝您备考顺利")
        notify(u.id, 2, "邀请好友注册，即可获得推广奖励")
        return u
    }

    fun login(u: User, model: String, imei: String, type: String, time: String): String {
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        val same = devices.firstOrNull { it.userId == u.id && it.imei.isNotEmpty() && it.imei == imei }
        if (same != null) { same.token = token; same.model = model; same.time = time }
        else devices.add(Device(id(), u.id, model, imei, type, time, token, now()))
        return token
    }

    fun notify(userId: Int, category: Int, title: String) { notices.add(Notice(id(), userId, category, title, false, now())) }

    fun change(u: User, moneyType: Int, delta: Double, description: String, type: Int, orderId: Int = 0, videoId: Int = 0, providerId: Int = 0) {
        val before = if (moneyType == 1) u.coin else u.balance
        val after = money(before + delta)
        if (moneyType == 1) u.coin = after else u.balance = after
        ledger.add(Ledger(id(), u.id, moneyType, if (delta < 0) 1 else 2, money(Math.abs(delta)), before, after, description, orderId, type, videoId, providerId, now()))
    }

    fun bought(u: User?, kind: String, ref: Any) = u != null && purchases.any { it.userId == u.id && it.kind == kind && it.ref == ref.toString() }
    fun buy(u: User, kind: String, ref: Any, price: Double) { purchases.add(Purchase(u.id, kind, ref.toString(), price, now())) }

    fun lastAnswer(userId: Int, questionId: Int) = answers.lastOrNull { it.userId == userId && it.questionId == questionId }

    companion object {
        fun load(base: String): Store {
            val text = Store::class.java.getResourceAsStream("/server-data.json")!!.readBytes().toString(Charsets.UTF_8)
            val s = Gson().fromJson(text.replace("{base}", base), Store::class.java)
            s.base = base
            s.users.forEach { it.password = hash(it.password); if (it.createTime.isEmpty()) it.createTime = now() }
            return s
        }
    }
}
