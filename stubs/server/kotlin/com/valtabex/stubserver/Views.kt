// Part of the test-only stand-in for the app's backend: JSON shapes of the app's entities, built from the store.
package com.valtabex.stubserver

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.time.LocalDate
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

fun m(vararg p: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*p)
fun en(value: Int, label: String) = m("value" to value, "name" to label, "txt" to label)
fun meta(t: String) = arrayOf("createBy" to "admin", "createTime" to t, "updateBy" to "admin", "updateTime" to t)
fun emptyPage() = m("list" to emptyList<Any>(), "totalPage" to 1)
fun <T> page(items: List<T>, pageNo: Int, size: Int = 10, f: (T) -> Any?): MutableMap<String, Any?> {
    val total = maxOf(1, (items.size + size - 1) / size)
    return m("list" to items.drop((pageNo - 1) * size).take(size).map(f), "totalPage" to total)
}
fun strip(html: String) = html.replace(Regex("<[^>]*>"), "").replace("&nbsp;", " ").trim()
fun letter(i: Int) = ('A' + i).toString()
private val plainGson = Gson()

val MALL_STATUS = mapOf(1 to "待付款", 2 to "待发货", 3 to "退款中", 4 to "已取消", 5 to "已退款", 6 to "待收货", 7 to "已完成")
val ORDER_STATUS = mapOf(1 to "待支付", 2 to "已支付", 4 to "已取消")
val PAY_TYPES = mapOf(0 to "微信支付", 1 to "支付宝支付", 2 to "学习币")

fun Store.streak(u: User): Int {
    val days = punches.filter { it.userId == u.id }.map { it.date }.toSet()
    var d = LocalDate.now()
    if (d.toString() !in days) d = d.minusDays(1)
    var n = 0
    while (d.toString() in days) { n++; d = d.minusDays(1) }
    return n
}
fun Store.answerNum(u: User) = u.baseAnswers + answers.count { it.userId == u.id }
fun Store.correctNum(u: User) = u.baseCorrect + answers.count { it.userId == u.id && it.correct }
fun Store.accuracy(u: User): Double = answerNum(u).let { if (it == 0) 0.0 else money(correctNum(u) * 100.0 / it) }

fun Store.userView(u: User): MutableMap<String, Any?> {
    val tips = config.tips
    return m(
        *meta(u.createTime), "id" to u.id, "loginName" to u.mobile, "mobile" to u.mobile, "name" to u.name, "headImage" to u.headImage,
        "openId" to u.openId, "unionId" to u.openId, "sex" to en(u.sex, if (u.sex == 1) "男" else if (u.sex == 2) "女" else "未知"),
        "cityName" to u.cityName.ifEmpty { null }, "coin" to u.coin, "balance" to "%.2f".format(u.balance), "vip" to u.vip, "vipEndTime" to u.vipEnd,
        "agent" to u.agent, "agentEndTime" to u.agentEnd, "passwordSet" to u.password.isNotEmpty(),
        "punch" to punches.any { it.userId == u.id && it.date == LocalDate.now().toString() }, "punchNum" to streak(u),
        "totalPunch" to punches.count { it.userId == u.id }, "noticeCount" to notices.count { it.userId == u.id && !it.read },
        "spreadCount" to users.count { u.id != 0 && it.inviterId == u.id && !it.deleted }, "answerNum" to answerNum(u), "accurate" to accuracy(u),
        "deviceCount" to devices.count { it.userId == u.id }, "online" to "true", "vipDis" to 0.8,
        "recruit" to (tips["recruit"] ?: ""), "spreadUrl" to "${base}share/${u.id}", "agentCustomerService" to (tips["agentCustomerService"] ?: ""),
        "customerServiceTime" to config.customerServiceTime, "customerServiceUrl" to config.customerServiceUrl, "creditCardUrl" to config.creditCardUrl,
        "questionTips" to (tips["question"] ?: ""), "videoTips" to (tips["video"] ?: ""), "coinTips" to (tips["coin"] ?: ""), "extendTips" to (tips["extend"] ?: "")
    )
}

fun Store.optionsJson(q: Question): String = if (q.subjective) "[]" else plainGson.toJson(q.options.mapIndexed { i, c ->
    val l = letter(i)
    m("type" to l, "content" to c, "isCorrect" to (l in q.answer), "correct" to (l in q.answer))
})

fun judge(q: Question, userAnswer: String?, score: Int?): Boolean =
    if (q.subjective) !userAnswer.isNullOrBlank() && (score ?: 0) >= 10 else userAnswer == q.answer

fun Store.questionView(q: Question, me: User?, userAnswer: String? = null): MutableMap<String, Any?> {
    val last = me?.let { lastAnswer(it.id, q.id) }
    val all = answers.filter { it.questionId == q.id }
    val pts = q.points.mapNotNull { id -> points.firstOrNull { it.id == id } }
    return m(
        *meta(q.createTime), "id" to q.id, "questionId" to q.id, "type" to en(q.type, typeName(q.type)), "title" to q.title,
        "content" to optionsJson(q), "answer" to q.answer, "textExplain" to q.analysis, "score" to (last?.score?.toDouble() ?: q.score),
        "hitType" to q.hitType, "vip" to q.vip, "subjective" to q.subjective, "collect" to (me != null && favourites.any { it.userId == me.id && it.questionId == q.id }),
        "accurate" to (if (all.isEmpty()) "0" else (all.count { it.correct } * 100 / all.size).toString()),
        "kaodian" to pts.joinToString(",") { it.name }, "kaodianN" to pts.map { it.name }, "kaodiansId" to q.points,
        "userAnswer" to (userAnswer ?: last?.userAnswer), "userAnswer1" to (userAnswer ?: last?.userAnswer), "lastAnswer" to null,
        "categoryId1" to (q.chapters.firstOrNull() ?: 0), "categoryId2" to (q.chapters.getOrNull(1) ?: 0), "showCorrecting" to true,
        "showAnalytics" to true, "videoUploadSwitch" to true, "videoSwitch" to true, "voiceExplain" to ""
    )
}

fun emptyQuestion() = m("id" to 0, "questionId" to 0, "type" to en(0, typeName(0)), "title" to "", "content" to "[]", "answer" to "", "textExplain" to "",
    "score" to 0.0, "accurate" to "0", "kaodiansId" to emptyList<Int>(), "kaodianN" to emptyList<String>(), "collect" to false)

fun emptyCard() = m("correctNum" to 0, "incorrectNum" to 0, "answerCardDetails" to emptyList<Any>())
fun emptyComment() = m("id" to 0, "commentId" to 0, "content" to "", "questionId" to 0, "articleId" to 0, "userId" to 0, "userName" to "", "userIcon" to "",
    "type" to 0, "status" to 0, "thumbUp" to 0, "thumbUpEd" to false, "createTime" to "")
fun emptyAddress() = m("id" to 0, "userId" to 0, "name" to "", "phoneNumber" to "", "province" to "", "city" to "", "region" to "", "detailAddress" to "",
    "postCode" to "", "postcodes" to "", "defaultStatus" to 0, "createTime" to "")

fun Store.answerCard(qs: List<Question>, state: (Question) -> Pair<String?, Int>): MutableMap<String, Any?> {
    val sections = mutableListOf<MutableMap<String, Any?>>()
    var correct = 0; var wrong = 0; var current: MutableList<Any?>? = null; var type = -1
    qs.forEachIndexed { i, q ->
        val (ua, c) = state(q)
        if (c == 1) correct++ else if (c == 0) wrong++
        if (q.type != type || current == null) {
            type = q.type
            current = mutableListOf()
            sections.add(m("questionTypeName" to typeName(q.type), "answerSheet" to current, "index" to 0, "isSubmit" to false, "userAnswer" to null, "isCorrect" to -1, "isHeader" to true))
        }
        current!!.add(m("questionTypeName" to typeName(q.type), "answerSheet" to emptyList<Any>(), "index" to i + 1, "isSubmit" to false, "userAnswer" to ua, "isCorrect" to c, "isHeader" to false))
    }
    return m("correctNum" to correct, "incorrectNum" to wrong, "answerCardDetails" to sections)
}

fun Store.questionSet(qs: List<Question>, me: User, name: String?, parentName: String?, fresh: Boolean = false): Reply {
    val sorted = qs.distinctBy { it.id }.sortedWith(compareBy({ it.type }, { it.id }))
    val card = answerCard(sorted) { q -> lastAnswer(me.id, q.id)?.takeIf { !fresh }.let { it?.userAnswer to (if (it == null) -1 else if (it.correct) 1 else 0) } }
    return ok3(sorted.map { questionView(it, me).apply { if (fresh) { this["userAnswer"] = null; this["userAnswer1"] = null } } }, card, m("name" to name, "parentName" to parentName))
}

fun failSet(message: String): Nothing = throw Refuse(message, emptyList<Any>(), 9999,
    listOf(emptyCard(), m("name" to "", "parentName" to "")))

fun visible(cityName: String, me: User?) = cityName.isEmpty() || me == null || me.cityName.isEmpty() || me.cityName == cityName

fun descendants(all: List<Node>, id: Int): Set<Int> {
    val ids = mutableSetOf(id)
    while (ids.addAll(all.filter { it.parentId in ids }.map { it.id })) Unit
    return ids
}

fun Store.nodeCounts(n: Node, all: List<Node>, me: User?, link: (Question) -> List<Int>): Pair<Int, Int> {
    val ids = descendants(all, n.id)
    val qs = questions.filter { q -> link(q).any { it in ids } }
    return qs.size to (if (me == null) 0 else qs.count { q -> answers.any { it.userId == me.id && it.questionId == q.id } })
}

fun Store.nodeView(n: Node, all: List<Node>, me: User?, link: (Question) -> List<Int>, withChildren: Boolean = true): MutableMap<String, Any?> {
    val (qc, ac) = nodeCounts(n, all, me, link)
    val v = m(*meta("2024-01-01 08:00:00"), "id" to n.id, "name" to n.name, "parentId" to n.parentId, "cityId" to 0, "cityName" to n.cityName,
        "description" to n.description, "questionCount" to qc, "answerCount" to ac, "star" to n.star)
    if (withChildren) v["childs"] = all.filter { it.parentId == n.id && visible(it.cityName, me) }.map { nodeView(it, all, me, link) }
    return v
}

fun Store.commentView(c: Comment, me: User?, kind: String): MutableMap<String, Any?> {
    val u = users.firstOrNull { it.id == c.userId }
    return m(*meta(c.createTime), "id" to c.id, "commentId" to c.id, "content" to c.content, "questionId" to c.questionId, "articleId" to c.articleId,
        "userId" to c.userId, "userName" to (u?.name ?: "已注销用户"), "userIcon" to (u?.headImage ?: ""), "type" to c.type, "status" to 1,
        "thumbUp" to likes.count { it.kind == kind && it.commentId == c.id }, "thumbUpEd" to (me != null && Like(kind, me.id, c.id) in likes))
}

fun Store.articleView(a: Article, withClosely: Boolean = false): MutableMap<String, Any?> = m(
    *meta(a.publishDate), "id" to a.id, "categoryId" to a.categoryId, "title" to a.title, "summary" to a.summary, "content" to a.content,
    "images" to a.images, "imageList" to a.images.split(",").filter { it.isNotBlank() }, "publisher" to a.publisher, "publisherIcon" to a.publisherIcon,
    "publishDate" to a.publishDate, "readNum" to a.readNum, "commentNum" to articleComments.count { it.articleId == a.id }, "recommend" to a.recommend,
    "status" to 1, "type" to a.type, "link" to "",
    "closely" to (if (withClosely) articles.filter { it.categoryId == a.categoryId && it.id != a.id }.take(3).map { articleView(it) } else null)
)

fun newsView(n: News) = m(*meta(n.publishDate), "id" to n.id, "title" to n.title, "content" to n.content, "linkTo" to n.linkTo, "url" to n.url,
    "link" to n.url, "publisher" to n.publisher, "publisherIcon" to "", "publishDate" to n.publishDate, "status" to 1)

fun bannerView(b: Banner) = m(*meta("2024-01-01 08:00:00"), "id" to b.id, "title" to b.title, "name" to b.title, "image" to b.image, "cover" to b.image,
    "icon" to b.image, "linkTo" to b.linkTo, "url" to b.url, "clickCount" to b.clickCount, "sort" to b.sort, "status" to 1, "type" to b.type,
    "content" to "", "description" to "", "publisher" to "")

fun categoryView(c: Category) = m(*meta("2024-01-01 08:00:00"), "id" to c.id, "name" to c.name, "sort" to c.sort)

fun Store.lessonView(l: Lesson) = m(*meta(l.startTime), "id" to l.id, "title" to l.title, "thumbnail" to l.thumbnail, "coverImage" to l.thumbnail,
    "videoPath" to l.videoPath, "duration" to l.duration, "startTime" to l.startTime, "endTime" to l.endTime, "validEndTime" to l.endTime,
    "isFree" to l.isFree, "isDeleted" to false, "questionCount" to questions.count { l.id in it.lessons }, "description" to l.description,
    "teacherName" to l.teacherName, "teacherId" to 0, "teacherHeadImage" to "", "teacherDescription" to "", "type" to en(1, "视频"), "tails" to null)

fun Store.courseView(c: Course, me: User?): MutableMap<String, Any?> {
    val p = me?.let { u -> purchases.lastOrNull { it.userId == u.id && it.kind == "course" && it.ref == c.id.toString() } }
    return m(*meta(c.updateTime), "id" to c.id, "categoryId" to c.categoryId, "categoryName" to (courseCategories.firstOrNull { it.id == c.categoryId }?.name ?: ""),
        "title" to c.title, "thumbnail" to c.thumbnail, "images" to c.images, "summary" to c.summary, "description" to c.description, "tags" to c.tags,
        "price" to c.price, "originalPrice" to c.originalPrice, "free" to c.free, "bought" to (p != null), "coursePurchased" to (p != null),
        "buyTime" to (p?.createTime ?: ""), "expiryDays" to c.expiryDays, "recommend" to c.recommend, "attachmentType" to c.attachmentType,
        "attachment" to c.attachment, "type" to c.attachmentType, "preferentialEndTime" to c.preferentialEndTime, "videoUrl" to c.videoUrl,
        "coursePath" to c.videoUrl, "listSort" to courses.indexOf(c) + 1, "sort" to courses.indexOf(c) + 1, "lessonModifyTime" to c.updateTime,
        "saleNum" to c.virtualNum + purchases.count { it.kind == "course" && it.ref == c.id.toString() }, "virtualNum" to c.virtualNum, "planAmount" to 0,
        "status" to en(1, "已上架"), "lessons" to c.lessons.map { lessonView(it) })
}

fun Store.videoView(v: Video, me: User?): MutableMap<String, Any?> {
    val u = users.firstOrNull { it.id == v.userId }
    return m("id" to v.id, "questionId" to v.questionId, "url" to v.url, "thumbnail" to v.thumbnail, "description" to v.description, "coin" to v.coin,
        "discount" to 1.0, "isBuy" to (me != null && (me.id == v.userId || v.coin <= 0 || bought(me, "video", v.id))),
        "buyCount" to v.baseBuy + purchases.count { it.kind == "video" && it.ref == v.id.toString() },
        "reward" to money(ledger.filter { it.videoId == v.id && it.userId == v.userId && it.changeType == 2 }.sumOf { it.money }),
        "isComment" to (me != null && videoComments.any { it.videoId == v.id && it.userId == me.id }), "status" to v.status, "remark" to v.remark,
        "type" to 1, "userId" to v.userId, "userName" to (u?.name ?: ""), "createBy" to (u?.name ?: ""), "createTime" to v.createTime,
        "updateBy" to (u?.name ?: ""), "updateTime" to v.updateTime.ifEmpty { v.createTime })
}

fun Store.askAnswerView(a: AskAnswer): MutableMap<String, Any?> {
    val u = users.firstOrNull { it.id == a.userId }
    val ask = asks.firstOrNull { it.id == a.askId }
    return m(*meta(a.createTime), "id" to a.id, "askId" to a.askId, "questionId" to (ask?.questionId ?: 0), "content" to a.content, "accept" to a.accept,
        "acceptType" to (if (a.accept) 1 else 0), "coin" to (if (a.accept) ask?.coin ?: 0.0 else 0.0), "userId" to a.userId,
        "userName" to (u?.name ?: "已注销用户"), "userIcon" to (u?.headImage ?: ""))
}

fun Store.askView(a: Ask, me: User?): MutableMap<String, Any?> {
    val u = users.firstOrNull { it.id == a.userId }
    val ans = askAnswers.filter { it.askId == a.id }
    val q = question(a.questionId)
    val accepted = ans.any { it.accept }
    return m(*meta(a.createTime), "id" to a.id, "questionId" to a.questionId, "questionVo" to (q?.let { questionView(it, me) } ?: emptyQuestion()),
        "title" to strip(q?.title ?: "").take(40), "content" to a.content, "coin" to a.coin, "status" to a.status, "answerNum" to ans.size,
        "answers" to ans.map { askAnswerView(it) }, "isAnswered" to (me != null && ans.any { it.userId == me.id }),
        "isBuy" to (me != null && (me.id == a.userId || ans.any { it.userId == me.id } || bought(me, "ask", a.id))),
        "accept" to accepted, "reward" to (if (accepted) a.coin else 0.0), "recommend" to false, "userId" to a.userId,
        "userName" to (u?.name ?: "已注销用户"), "userIcon" to (u?.headImage ?: ""))
}

fun addressView(a: Address?) = if (a == null) null else m(*meta(a.createTime), "id" to a.id, "userId" to a.userId, "name" to a.name,
    "phoneNumber" to a.phoneNumber, "province" to a.province, "city" to a.city, "region" to a.region, "detailAddress" to a.detailAddress,
    "postCode" to a.postCode, "postcodes" to a.postCode, "defaultStatus" to a.defaultStatus)

fun Store.mallOrderView(o: Order): MutableMap<String, Any?> {
    val book = books.firstOrNull { b -> b.items.any { it.id == o.refId } }
    val item = book?.items?.firstOrNull { it.id == o.refId }
    return m("id" to o.id, "orderNo" to o.orderNo, "bookName" to (book?.name ?: o.itemName), "itemName" to (item?.name ?: ""),
        "picUrl" to (item?.picUrl?.ifEmpty { null } ?: book?.thumb ?: ""), "price" to o.price, "totalAmount" to o.totalAmount, "count" to o.count,
        "isElec" to (book?.isElec ?: 0), "status" to en(o.status, MALL_STATUS[o.status] ?: ""), "payType" to en(o.payType, PAY_TYPES[o.payType] ?: ""),
        "remark" to o.remark, "createTime" to o.createTime, "paymentTime" to o.paymentTime, "expressCompany" to o.expressCompany, "expressNo" to o.expressNo,
        "refundStatus" to o.refundStatus, "refundReason" to o.refundReason, "refundRemark" to o.refundRemark, "refundApplyTime" to o.refundApplyTime,
        "refundReviewInfo" to "", "refundReviewTime" to "",
        "address" to (o.address?.let { m("id" to it.id, "name" to it.name, "phoneNumber" to it.phoneNumber, "province" to it.province, "city" to it.city,
            "region" to it.region, "detailAddress" to it.detailAddress, "postcodes" to it.postCode) }
            ?: m("id" to 0, "name" to "", "phoneNumber" to "", "province" to "", "city" to "", "region" to "", "detailAddress" to "", "postcodes" to "")))
}

fun orderView(o: Order) = m(*meta(o.createTime), "id" to o.id, "orderNo" to o.orderNo, "userId" to o.userId, "packageId" to o.refId, "courseId" to o.refId,
    "courseTitle" to o.itemName, "price" to o.totalAmount, "actualPrice" to o.totalAmount, "originalPrice" to o.price, "payType" to o.payType,
    "paymentTime" to o.paymentTime, "status" to en(o.status, ORDER_STATUS[o.status] ?: ""), "isDeleted" to false, "tails" to null, "deviceId" to 0)

fun ledgerView(l: Ledger) = m(*meta(l.createTime), "id" to l.id, "userId" to l.userId, "moneyType" to l.moneyType, "changeType" to l.changeType,
    "money" to l.money, "beforeBalances" to l.before, "afterBalances" to l.after, "description" to l.description, "orderId" to l.orderId,
    "type" to l.type, "handFee" to 0)

fun pdf(title: String, lines: List<String>): ByteArray {
    fun hex(s: String) = "<" + s.map { "%04X".format(it.code) }.joinToString("") + ">"
    val perPage = 40
    val chunks = (listOf(title, "") + lines).flatMap { l -> if (l.isEmpty()) listOf("") else l.chunked(34) }.chunked(perPage).ifEmpty { listOf(listOf(title)) }
    val objs = mutableListOf<String>()
    val pageIds = chunks.indices.map { 5 + it * 2 }
    objs.add("<< /Type /Catalog /Pages 2 0 R >>")
    objs.add("<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${chunks.size} >>")
    objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>")
    objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor << /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >> >>")
    chunks.forEach { chunk ->
        val text = StringBuilder("BT /F1 14 Tf 18 TL 50 800 Td\n")
        chunk.forEach { text.append(hex(it)).append(" Tj T*\n") }
        text.append("ET")
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${objs.size + 2} 0 R >>")
        objs.add("<< /Length ${text.length} >>\nstream\n$text\nendstream")
    }
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

fun png(name: String, w: Int = 160, h: Int = 120): ByteArray {
    val rgb = byteArrayOf((0x40 + (name.hashCode() and 0x7f)).toByte(), 0x90.toByte(), (0xd0 - (name.hashCode() ushr 8 and 0x3f)).toByte())
    val raw = ByteArrayOutputStream()
    repeat(h) { raw.write(0); repeat(w) { raw.write(rgb) } }
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    fun chunk(type: String, data: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(data) }
        out.writeInt(data.size); out.write(type.toByteArray()); out.write(data); out.writeInt(crc.value.toInt())
    }
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    val z = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }
    chunk("IDAT", z.toByteArray())
    chunk("IEND", ByteArray(0))
    return bytes.toByteArray()
}
