// Part of the test-only stand-in for the app's backend: questions, answers, wrong book, favourites, comments, exams, exports, videos and asks.
package com.valtabex.stubserver

/**
 * Registers the question-bank routes of a test backend and serves them from the in-memory Store,
 * with helpers the routes share. Node lists such as chapters, modules, knowledge and points become
 * question sets through containerSet, which takes questions linked to the node or any descendant;
 * flat lists page through flatPage. Each answer goes through record, which logs the attempt and
 * keeps the wrong book in step, and commitExamPaper adds scoring into an ExamRecord that
 * recordView renders. Paid items such as papers, videos, exports and asks check bought, spend coin
 * through change and then call buy. An ask moves from status 1 to 2 when one of its answers is
 * accepted.
 */
fun Store.containerSet(all: List<Node>, id: Int, me: User, link: (Question) -> List<Int>, missing: String): Reply {
    val n = all.firstOrNull { it.id == id } ?: failSet(missing)
    val ids = descendants(all, id)
    return questionSet(questions.filter { q -> link(q).any { it in ids } }, me, n.name, all.firstOrNull { it.id == n.parentId }?.name)
}

/**
 * Pages every node of the list, not only the roots, keeping those visible to the user's city; rows
 * are built with withChildren = false, so no subtree is attached.
 */
fun Store.flatPage(all: List<Node>, me: User, pageNo: Int, link: (Question) -> List<Int>) =
    page(all.filter { visible(it.cityName, me) }, pageNo) { nodeView(it, all, me, link, withChildren = false) }

/**
 * VIP users pay vipCoin and others pay coin; the paper routes treat a price of 0 or below as free.
 */
fun Store.paperPrice(p: Paper, u: User) = if (u.vip) p.vipCoin else p.coin

/**
 * Logs every attempt, repeats included, with the verdict from judge. A wrong answer adds the
 * question to the user's wrong book once. A right answer removes it only when removeCorrect is
 * set, so exam commits, which pass false, never shrink the book.
 */
fun Store.record(u: User, q: Question, source: Int, objectId: Int, userAnswer: String, score: Int?, removeCorrect: Boolean): Boolean {
    val correct = judge(q, userAnswer, score)
    answers.add(AnswerRec(id(), u.id, q.id, source, objectId, userAnswer, score, correct, now()))
    val inBook = wrongBook.any { it.userId == u.id && it.questionId == q.id }
    if (!correct && !inBook) wrongBook.add(Mark(u.id, q.id, now()))
    if (correct && removeCorrect) wrongBook.removeIf { it.userId == u.id && it.questionId == q.id }
    return correct
}

/**
 * Marks whose question no longer exists are dropped, and the rest are counted per type in
 * ascending type order. For example, marks on types 2, 1 and 2 give type 1 with a count of 1 and
 * type 2 with a count of 2.
 */
fun Store.typeCounts(marks: List<Mark>): List<Any> = marks.mapNotNull { question(it.questionId) }.groupBy { it.type }.toSortedMap()
    .map { (t, qs) -> m("type" to en(t, typeName(t)), "count" to qs.size) }

/**
 * Free for VIPs; otherwise the cost is downloadCost for each distinct type not yet bought under
 * this kind. For example, types [1, 1, 3] with type 3 bought and a downloadCost of 5 cost 5. An
 * empty list costs 0.
 */
fun Store.exportCost(u: User, kind: String, types: List<Int>): Int =
    if (u.vip) 0 else types.distinct().count { !bought(u, kind, it) } * config.downloadCost

/**
 * Takes only this user's marks, and every type when types is empty. Each question yields a
 * numbered title line, lettered option lines, answer and analysis lines and a blank line; the
 * numbers follow the filtered order.
 */
fun Store.exportPdf(u: User, title: String, marks: List<Mark>, types: List<Int>): Raw {
    val qs = marks.filter { it.userId == u.id }.mapNotNull { question(it.questionId) }.filter { types.isEmpty() || it.type in types }
    val lines = qs.flatMapIndexed { i, q ->
        listOf("${i + 1}. [${typeName(q.type)}] ${strip(q.title)}") + q.options.mapIndexed { j, o -> "   ${letter(j)}. ${strip(o)}" } +
            listOf("   答案：${q.answer}", "   解析：${strip(q.analysis)}", "")
    }
    return Raw("application/pdf", pdf("$title（${u.name}）共${qs.size}题", lines))
}

/**
 * A video with every field zeroed or empty, given to fail as the data of a failed video route.
 */
fun emptyVideo() = m("id" to 0, "questionId" to 0, "url" to "", "thumbnail" to "", "description" to "", "coin" to 0.0, "isBuy" to false,
    "buyCount" to 0, "reward" to 0.0, "status" to 0, "remark" to "", "type" to 1, "userId" to 0, "userName" to "", "createTime" to "", "updateTime" to "")
/**
 * An ask with every field zeroed or empty, with its questionVo taken from emptyQuestion, given to
 * fail by the ask routes.
 */
fun emptyAsk() = m("id" to 0, "questionId" to 0, "questionVo" to emptyQuestion(), "title" to "", "content" to "", "coin" to 0.0, "status" to 0,
    "answerNum" to 0, "answers" to emptyList<Any>(), "isAnswered" to false, "isBuy" to false, "accept" to false, "reward" to 0.0,
    "userId" to 0, "userName" to "", "userIcon" to "", "createTime" to "")

/**
 * Orders the answered questions by type, then by id. The incorrect list takes every question
 * outside correctIds, so questions left blank are listed there too.
 */
fun Store.recordView(r: ExamRecord, me: User): MutableMap<String, Any?> {
    val qs = r.answers.keys.mapNotNull { question(it) }.sortedWith(compareBy({ it.type }, { it.id }))
    // Card state per question: -1 when the answer is missing or blank, 1 when its id is in
    // correctIds, otherwise 0.
    val state = { q: Question -> val ua = r.answers[q.id]; ua to (if (ua.isNullOrBlank()) -1 else if (q.id in r.correctIds) 1 else 0) }
    return m(*meta(r.createTime), "id" to r.id, "examId" to r.examId, "name" to r.name, "accurate" to r.accurate, "score" to r.score,
        "objectiveScore" to r.objectiveScore, "subjectiveScore" to r.subjectiveScore, "totalScore" to r.totalScore,
        "answerCard" to answerCard(qs, state), "allQuestion" to qs.map { questionView(it, me, r.answers[it.id]) },
        "incorrect" to qs.filter { it.id !in r.correctIds }.map { questionView(it, me, r.answers[it.id]) })
}

/**
 * Only getVideoDefaultReward is registered through r.open; every other route goes through r.user
 * and reads q.user.
 */
fun questionRoutes(r: Routes) {
    r.user("api/question/getChapter") { q ->
        val s = q.store
        // Lists only root chapters (parentId 0) visible to the user, each expanded by nodeView
        // together with its children.
        ok(s.chapters.filter { it.parentId == 0 && visible(it.cityName, q.user) }.map { s.nodeView(it, s.chapters, q.user, Question::chapters) })
    }
    // Returns the question set of the chapter and all of its descendants; an unknown chapterId
    // fails with the message passed in.
    r.user("api/question/getChapterQuestion") { q -> q.store.containerSet(q.store.chapters, q.need("chapterId"), q.user, Question::chapters, "章节不存在") }
    r.user("api/question/pageModule") { q -> ok(q.store.flatPage(q.store.modules, q.user, q.pageNo(), Question::modules)) }
    r.user("api/question/getModuleQuestion") { q -> q.store.containerSet(q.store.modules, q.need("moduleId"), q.user, Question::modules, "模块不存在") }
    r.user("api/question/getKnowledge") { q ->
        val s = q.store
        ok(s.knowledge.filter { it.parentId == 0 && visible(it.cityName, q.user) }.map { s.nodeView(it, s.knowledge, q.user, Question::knowledge) })
    }
    r.user("api/question/getKnowledgeQuestion") { q -> q.store.containerSet(q.store.knowledge, q.need("knowledgeId"), q.user, Question::knowledge, "知识点不存在") }
    r.user("api/question/getImportantPoint") { q ->
        val s = q.store
        // Without parentId the top-level points are listed; with a parentId, that point's direct
        // children are listed.
        val parent = q.int("parentId") ?: 0
        // every level of the tree carries the point's own fields, as the tree's rows show them too
        fun point(v: MutableMap<String, Any?>): MutableMap<String, Any?> = v.apply {
            // Uses first, so the id that nodeView puts in the row must match a point.
            val n = s.points.first { it.id == v["id"] }
            val ids = descendants(s.points, n.id)
            // lean is true once the user has answered, right or wrong, any question linked to this
            // point or to one of its descendants.
            put("lean", s.answers.any { a -> a.userId == q.user.id && s.question(a.questionId)?.points?.any { it in ids } == true })
            put("content", n.content); put("videoUrl", n.videoUrl); put("thumbnail", n.thumbnail); put("answer", "")
            // Recurses so that child rows get the same fields; it expects nodeView to supply
            // childs as a list at every level.
            @Suppress("UNCHECKED_CAST") (v["childs"] as List<MutableMap<String, Any?>>).forEach { point(it) }
        }
        ok(s.points.filter { it.parentId == parent && visible(it.cityName, q.user) }.map { point(s.nodeView(it, s.points, q.user, Question::points)) })
    }
    r.user("api/question/getImportantPointQuestion") { q -> q.store.containerSet(q.store.points, q.need("importantPointId"), q.user, Question::points, "考点不存在") }
    r.user("api/question/pageFamous") { q -> ok(q.store.flatPage(q.store.famous, q.user, q.pageNo(), Question::famous)) }
    r.user("api/question/getFamousQuestion") { q -> q.store.containerSet(q.store.famous, q.need("famousId"), q.user, Question::famous, "题集不存在") }
    r.user("api/question/pageSubjective") { q -> ok(q.store.flatPage(q.store.subjectives, q.user, q.pageNo(), Question::subjectives)) }
    r.user("api/question/getSubjectiveQuestion") { q -> q.store.containerSet(q.store.subjectives, q.need("subjectiveId"), q.user, Question::subjectives, "题集不存在") }

    r.user("api/question/pageExamPaper") { q ->
        val s = q.store; val u = q.user
        // type is optional and status defaults to 0; both, together with the city, filter the
        // papers before paging.
        val type = q.int("type"); val status = q.int("status") ?: 0
        val list = s.papers.filter { (type == null || it.type == type) && it.status == status && visible(it.cityName, u) }
        ok(page(list, q.pageNo()) { p ->
            val qs = s.questions.filter { p.id in it.papers }
            // totalPeople adds people to the number of distinct users with a source-6 record for
            // this paper, so 100 plus 3 users gives 103. isBuy holds for free or bought papers.
            // isAnswer holds for any record of the user on this examId. answerCount counts the
            // paper's questions the user has answered anywhere.
            m(*meta("2024-01-01 08:00:00"), "id" to p.id, "name" to p.name, "type" to p.type, "recommend" to p.recommend, "description" to p.description,
                "totalPeople" to p.people + s.examRecords.filter { it.examId == p.id && it.source == 6 }.map { it.userId }.distinct().size,
                "isBuy" to (s.paperPrice(p, u) <= 0 || s.bought(u, "paper", p.id)), "isAnswer" to s.examRecords.any { it.userId == u.id && it.examId == p.id },
                "vip" to p.vip, "coin" to p.coin, "vipCoin" to p.vipCoin, "questionCount" to qs.size, "totalScore" to qs.sumOf { it.score },
                "answerCount" to qs.count { x -> s.answers.any { it.userId == u.id && it.questionId == x.id } }, "cityId" to 0, "cityName" to p.cityName)
        })
    }
    r.user("api/question/buyExamPaper") { q ->
        val s = q.store; val u = q.user
        val p = s.papers.firstOrNull { it.id == q.need("examPaperId") } ?: fail("试卷不存在", false)
        val price = s.paperPrice(p, u)
        // A free or already bought paper succeeds at once, with no charge.
        if (price <= 0 || s.bought(u, "paper", p.id)) return@user ok(true, "您已拥有该试卷")
        // The balance is checked before change is called, so a failed purchase spends nothing.
        if (u.coin < price) fail("学习币不足，请先充值", false)
        s.change(u, 1, -price, "购买试卷《${p.name}》", 4)
        s.buy(u, "paper", p.id, price)
        ok(true, "购买成功")
    }
    r.user("api/question/getExamPaperQuestion") { q ->
        val s = q.store; val u = q.user
        val p = s.papers.firstOrNull { it.id == q.need("examPaperId") } ?: failSet("试卷不存在")
        // A paid paper must be bought first; the set's subtitle is 历年真题 for type 0 and 考前预测
        // otherwise.
        if (s.paperPrice(p, u) > 0 && !s.bought(u, "paper", p.id)) failSet("请先购买该试卷")
        s.questionSet(s.questions.filter { p.id in it.papers }, u, p.name, if (p.type == 0) "历年真题" else "考前预测")
    }
    r.user("api/question/commitExamPaper", m("accurate" to "0", "score" to 0.0, "objectiveScore" to 0.0, "subjectiveScore" to 0.0, "totalScore" to 0.0,
        "name" to "", "createTime" to "", "answerCard" to emptyCard(), "allQuestion" to emptyList<Any>(), "incorrect" to emptyList<Any>())) { q ->
        val s = q.store; val u = q.user
        val body = q.json()
        // A missing or null examId gives 0, and a missing or null source gives 6.
        val examId = body.get("examId")?.takeIf { !it.isJsonNull }?.asInt ?: 0
        val source = body.get("source")?.takeIf { !it.isJsonNull }?.asInt ?: 6
        val sent = body.getAsJsonArray("questions")?.map { it.asJsonObject } ?: emptyList()
        // The paper's name is used only for source 6 with a known paper; otherwise the record is
        // named 模拟考试.
        val rec = ExamRecord(s.id(), u.id, examId, source, createTime = now(), name = s.papers.firstOrNull { it.id == examId && source == 6 }?.name ?: "模拟考试")
        sent.forEach { o ->
            val id = listOf("questionId", "id").mapNotNull { k -> o.get(k)?.takeIf { !it.isJsonNull }?.asInt?.takeIf { it > 0 } }.firstOrNull() ?: return@forEach
            val question = s.question(id) ?: return@forEach
            val ua = o.get("userAnswer")?.takeIf { !it.isJsonNull }?.asString ?: ""
            val selfScore = o.get("score")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
            // Blank answers are still stored and counted in totalScore, but they are not judged or
            // logged.
            rec.answers[id] = ua
            rec.totalScore += question.score
            if (ua.isBlank()) return@forEach
            // Subjective questions pass the self-given score, truncated to Int, to judge, while
            // objective ones pass null. removeCorrect is false, so the exam keeps wrong-book
            // entries.
            val correct = s.record(u, question, source, examId, ua, if (question.subjective) selfScore.toInt() else null, false)
            if (correct) rec.correctIds.add(id)
            // Subjective points come from the self-score clamped to 0..score, whether judged right
            // or not, so a 10-point question claimed at 12 gives 10. Objective points need a
            // correct answer.
            if (question.subjective) rec.subjectiveScore += selfScore.coerceIn(0.0, question.score)
            else if (correct) rec.objectiveScore += question.score
        }
        // Fails when every entry was skipped, which also keeps the division below from dividing by
        // zero.
        if (rec.answers.isEmpty()) fail("试卷没有可提交的题目")
        rec.score = money(rec.objectiveScore + rec.subjectiveScore)
        // A whole percent over all stored answers, blanks included, truncated, so 2 correct of 3
        // gives "66".
        rec.accurate = (rec.correctIds.size * 100 / rec.answers.size).toString()
        s.examRecords.add(rec)
        ok(s.recordView(rec, u), "交卷成功")
    }
    r.user("api/question/answerQuestion", m("correct" to false, "answer" to ""), listOf(0.0, true)) { q ->
        val s = q.store; val u = q.user
        val question = s.question(q.need("questionId")) ?: fail("题目不存在")
        val ua = q.str("userAnswer") ?: ""
        // source and objectId default to 0; score is passed on as sent.
        val correct = s.record(u, question, q.int("source") ?: 0, q.int("objectId") ?: 0, ua, q.int("score"), q.bool("removeCorrect"))
        // prompted is the flag before this call. Once the balance reaches 50 the flag is set, so
        // the first such reply still carries false and later replies carry true.
        val prompted = u.rewardPrompted
        if (u.balance >= 50) u.rewardPrompted = true
        ok3(m("correct" to correct, "answer" to question.answer), u.balance, prompted, if (correct) "回答正确" else "回答错误")
    }
    r.user("api/question/discussQuestion") { q ->
        val s = q.store
        // Every comment type counts, notes included.
        val ids = s.comments.filter { it.userId == q.user.id }.map { it.questionId }.toSet()
        s.questionSet(s.questions.filter { it.id in ids }, q.user, "讨论的题", null)
    }
    r.user("api/question/getFavoritesQuestion") { q ->
        val s = q.store; val type = q.int("type")
        val ids = s.favourites.filter { it.userId == q.user.id }.map { it.questionId }.toSet()
        s.questionSet(s.questions.filter { it.id in ids && (type == null || it.type == type) }, q.user, "我的收藏", null)
    }
    r.user("api/question/getIncorrectQuestion") { q ->
        val s = q.store; val type = q.int("type")
        val ids = s.wrongBook.filter { it.userId == q.user.id }.map { it.questionId }.toSet()
        // the book is practised again: its questions come unanswered, so a right answer can remove them
        s.questionSet(s.questions.filter { it.id in ids && (type == null || it.type == type) }, q.user, "错题本", null, fresh = true)
    }
    r.user("api/question/getGroupQuestion") { q ->
        val type = q.need("type")
        // type is required; type 1 titles the set 精选易错 and any other type 考前必做600题.
        q.store.questionSet(q.store.questions.filter { type in it.groups && visible(it.cityName, q.user) }, q.user, if (type == 1) "精选易错" else "考前必做600题", null)
    }
    // Ten random visible questions, or fewer when fewer exist.
    r.user("api/question/getRandomQuestion") { q ->
        q.store.questionSet(q.store.questions.filter { visible(it.cityName, q.user) }.shuffled().take(10), q.user, "随机练习", null)
    }
    r.user("api/question/getQuestionDetail") { q ->
        val question = q.store.question(q.need("questionId")) ?: fail("题目不存在", emptyQuestion())
        ok(q.store.questionView(question, q.user))
    }
    r.user("api/question/searchQuestion") { q ->
        val key = q.str("keyword")?.trim() ?: ""
        if (key.isEmpty()) fail("请输入搜索关键词", emptyPage())
        // Matches the keyword case-insensitively in the stripped title, analysis or any option; a
        // blank keyword fails before any search.
        val hits = q.store.questions.filter { x -> visible(x.cityName, q.user) && (listOf(x.title, x.analysis) + x.options).any { strip(it).contains(key, true) } }
        ok(page(hits, q.pageNo()) { q.store.questionView(it, q.user) })
    }

    r.user("api/question/favorites") { q ->
        val s = q.store
        val question = s.question(q.need("questionId")) ?: fail("题目不存在", "题目不存在")
        // Adding is idempotent: a question already favourited is not added twice, and the call
        // still succeeds.
        if (s.favourites.none { it.userId == q.user.id && it.questionId == question.id }) s.favourites.add(Mark(q.user.id, question.id, now()))
        ok("收藏成功", "收藏成功")
    }
    r.user("api/question/removeFavorites") { q ->
        val id = q.need("questionId")
        if (!q.store.favourites.removeIf { it.userId == q.user.id && it.questionId == id }) fail("该题未收藏", "该题未收藏")
        ok("已取消收藏", "已取消收藏")
    }
    r.user("api/question/getFavoritesCount") { q -> ok(q.store.typeCounts(q.store.favourites.filter { it.userId == q.user.id })) }
    r.user("api/question/getIncorrectCount") { q -> ok(q.store.typeCounts(q.store.wrongBook.filter { it.userId == q.user.id })) }
    // Counts all marks, even those whose question is gone, so these totals can exceed the sums of
    // the per-type counts.
    r.user("api/home/getIndexCount") { q ->
        ok(m("favoritesCount" to q.store.favourites.count { it.userId == q.user.id }, "incorrectCount" to q.store.wrongBook.count { it.userId == q.user.id }))
    }
    r.user("api/question/removeIncorrectQuestionType") { q ->
        val s = q.store; val types = q.ints("types")
        if (types.isEmpty()) fail("请选择题型")
        // Counted before removal for the reply; marks whose question is gone have a null type and
        // stay.
        val n = s.wrongBook.count { it.userId == q.user.id && s.question(it.questionId)?.type in types }
        s.wrongBook.removeIf { it.userId == q.user.id && s.question(it.questionId)?.type in types }
        ok(n, "已移除${n}道错题")
    }
    r.user("api/question/getQuestionStatictics") { q ->
        val s = q.store; val u = q.user
        val total = s.answerNum(u); val correct = s.correctNum(u)
        // accurate is a truncated whole percent, 0 when there are no answers; 7 right out of 9
        // gives 77.
        ok(m("questionNum" to s.questions.count { visible(it.cityName, u) }, "answerNum" to total, "correctNum" to correct,
            "incorrectNum" to total - correct, "accurate" to (if (total == 0) 0 else correct * 100 / total)))
    }
    r.user("api/user/getRank") { q ->
        val s = q.store; val u = q.user
        // Deleted users are left out; type 2 ranks by accuracy and then by answer count, and any
        // other type ranks the other way round.
        val all = s.users.filter { !it.deleted }.let { l ->
            if (q.int("type") == 2) l.sortedWith(compareByDescending<User> { s.accuracy(it) }.thenByDescending { s.answerNum(it) })
            else l.sortedWith(compareByDescending<User> { s.answerNum(it) }.thenByDescending { s.accuracy(it) })
        }
        // userRank is the 1-based place in the full list, or 0 if the user is not in it; users
        // holds the top 20.
        ok(m("user" to s.userView(u), "userRank" to all.indexOf(u) + 1, "users" to all.take(20).map { s.userView(it) }))
    }

    r.user("api/question/comment", emptyComment()) { q ->
        val s = q.store
        val question = s.question(q.need("questionId")) ?: fail("题目不存在")
        // Content is trimmed and must be 1 to 500 characters long; type 2 is saved as a note.
        val content = q.text("content").trim()
        if (content.isEmpty()) fail("请输入内容")
        if (content.length > 500) fail("内容不能超过500字")
        val type = q.int("type") ?: 0
        val c = Comment(s.id(), question.id, 0, q.user.id, type, content, now())
        s.comments.add(c)
        ok(s.commentView(c, q.user, "q"), if (type == 2) "笔记已保存" else "评论成功")
    }
    r.user("api/question/getQuestionComment") { q ->
        val s = q.store; val id = q.need("questionId")
        // Notes (type 2) are shown only to their author, newest first by id.
        ok(s.comments.filter { it.questionId == id && (it.type != 2 || it.userId == q.user.id) }.sortedByDescending { it.id }.map { s.commentView(it, q.user, "q") })
    }
    r.user("api/question/thumbUp", emptyComment()) { q ->
        val s = q.store
        val c = s.comments.firstOrNull { it.id == q.need("commentId") } ?: fail("评论不存在")
        val like = Like("q", q.user.id, c.id)
        // Toggles the like: when add returns false the like is already there, and it is removed
        // instead.
        val added = s.likes.add(like)
        if (!added) s.likes.remove(like)
        ok(s.commentView(c, q.user, "q"), if (added) "点赞成功" else "已取消点赞")
    }
    r.user("api/question/correctingQuestion", m("id" to 0, "questionId" to 0, "type" to 0, "content" to "", "status" to 0, "coin" to 0.0, "userId" to 0, "userName" to "")) { q ->
        val s = q.store
        val question = s.question(q.need("questionId")) ?: fail("题目不存在")
        val type = q.need("type")
        // Only correction types 1 to 4 are accepted; empty content is allowed.
        if (type !in 1..4) fail("请选择纠错类型")
        val content = q.text("content").trim()
        val c = Correction(s.id(), question.id, q.user.id, type, content, 0, now())
        s.corrections.add(c)
        ok(m(*meta(c.createTime), "id" to c.id, "questionId" to c.questionId, "type" to c.type, "content" to c.content, "status" to 0, "coin" to 0.0,
            "userId" to q.user.id, "userName" to q.user.name, "isDeleted" to false, "tails" to null), "提交成功，感谢您的纠错")
    }
    r.user("api/question/uploadQuestion") { q ->
        val s = q.store
        val images = q.str("images")?.trim() ?: ""; val description = q.str("description")?.trim() ?: ""
        // Needs images or a description; either one alone is enough.
        if (images.isEmpty() && description.isEmpty()) fail("请上传图片或填写描述")
        s.questionUploads.add(QuestionUpload(s.id(), q.user.id, description, images, now()))
        ok("上传成功", "上传成功")
    }

    // Registers check, buy and download routes for the wrong book and for the favourites; kind
    // also serves as the purchase kind passed to bought and buy.
    for ((kind, route, title) in listOf(Triple("incorrect", "Incorrect", "错题本"), Triple("favorites", "Favorites", "我的收藏"))) {
        // Picks the live list at call time, so each request sees the current marks.
        val marks = { s: Store -> if (kind == "incorrect") s.wrongBook else s.favourites }
        r.user("api/question/checkDownload$route") { q ->
            val types = q.ints("types")
            val cost = q.store.exportCost(q.user, kind, types)
            ok2(cost == 0, cost, if (cost == 0) "可以下载" else "需要支付${cost}学习币")
        }
        r.user("api/question/buyDownload$route") { q ->
            val s = q.store; val u = q.user; val types = q.ints("types").distinct()
            if (types.isEmpty()) fail("请选择题型")
            val cost = s.exportCost(u, kind, types)
            // When nothing is left to buy, because the user is a VIP or every type is bought, the
            // call succeeds without a charge.
            if (cost == 0) return@user ok(true, "无需重复购买")
            if (u.coin < cost) fail("学习币不足，请先充值")
            // Charges the whole cost once, then records each unbought type at downloadCost. For
            // example, types [1, 2] with type 1 bought and a cost of 5 charge 5 and buy type 2.
            s.change(u, 1, -cost.toDouble(), "下载$title", 10)
            types.filter { !s.bought(u, kind, it) }.forEach { s.buy(u, kind, it, s.config.downloadCost.toDouble()) }
            ok(true, "购买成功")
        }
        r.user("api/question/download$route") { q ->
            val types = q.ints("types")
            val present = marks(q.store).filter { it.userId == q.user.id }.mapNotNull { q.store.question(it.questionId)?.type }.distinct()
            // With no types sent, payment is checked against the types the user has marks in,
            // while exportPdf receives the empty list and exports all of them.
            if (q.store.exportCost(q.user, kind, types.ifEmpty { present }) > 0) fail("请先购买下载权限")
            q.store.exportPdf(q.user, title, marks(q.store), types)
        }
    }

    r.user("api/course/getLessonQuestion") { q ->
        val s = q.store
        val c = s.courses.firstOrNull { it.id == q.need("courseId") } ?: failSet("课程不存在")
        val l = c.lessons.firstOrNull { it.id == q.need("lessonId") } ?: failSet("课节不存在")
        // Questions are shown for a free course, a free lesson or a bought course.
        if (!c.free && !l.isFree && !s.bought(q.user, "course", c.id)) failSet("请先购买课程")
        s.questionSet(s.questions.filter { l.id in it.lessons }, q.user, l.title, c.title)
    }

    r.open("api/config/getVideoDefaultReward") { q -> ok(q.store.config.videoDefaultReward) }
    r.user("api/question/getQuestionVideo") { q ->
        val s = q.store; val id = q.need("questionId")
        // Only videos with status 1 are listed.
        ok(s.videos.filter { it.questionId == id && it.status == 1 }.map { s.videoView(it, q.user) })
    }
    r.user("api/question/weakness") { q ->
        val s = q.store; val ids = q.ints("ids")
        // Gives the same listing for several question ids at once.
        ok(s.videos.filter { it.questionId in ids && it.status == 1 }.map { s.videoView(it, q.user) })
    }
    r.user("api/question/getQuestionVideoDetail") { q ->
        val s = q.store
        // The id is matched as text against the trimmed parameter; the uploader also sees their
        // own videos in any status.
        val v = s.videos.firstOrNull { it.id.toString() == q.str("id")?.trim() && (it.status == 1 || it.userId == q.user.id) } ?: fail("视频不存在", emptyVideo())
        ok(s.videoView(v, q.user))
    }
    r.user("api/question/buyVideo") { q ->
        val s = q.store; val u = q.user
        val v = s.videos.firstOrNull { it.id == q.need("videoId") && it.status == 1 } ?: fail("视频不存在", false)
        // The uploader, a free video or an earlier purchase succeeds with no charge.
        if (v.userId == u.id || v.coin <= 0 || s.bought(u, "video", v.id)) return@user ok(true, "您已购买该视频")
        if (u.coin < v.coin) fail("学习币不足，请先充值", false)
        s.change(u, 1, -v.coin, "购买视频解析", 5, videoId = v.id)
        s.buy(u, "video", v.id, v.coin)
        // The uploader, if still found, is credited v.coin * 0.1 through money (2.0 for a 20-coin
        // video before money) and is notified.
        s.user(v.userId)?.let { up ->
            s.change(up, 2, money(v.coin * 0.1), "视频解析被购买", 6, videoId = v.id, providerId = u.id)
            s.notify(up.id, 3, "您上传的视频解析被购买，获得收益￥${money(v.coin * 0.1)}")
        }
        ok(true, "购买成功")
    }
    r.user("api/question/commentVideo") { q ->
        val s = q.store; val u = q.user
        val v = s.videos.firstOrNull { it.id == q.need("videoId") } ?: fail("视频不存在", false)
        val star = q.int("star") ?: 0
        // Stars must be 1 to 5, and a paid video can be rated only by its uploader or by a buyer.
        if (star !in 1..5) fail("请选择评分", false)
        if (v.userId != u.id && v.coin > 0 && !s.bought(u, "video", v.id)) fail("购买后才能评价", false)
        // Keeps one review per user and video: a later call overwrites the star, content and time.
        val c = s.videoComments.firstOrNull { it.videoId == v.id && it.userId == u.id } ?: VideoComment(s.id(), v.id, u.id).also { s.videoComments.add(it) }
        c.star = star; c.content = q.str("content")?.trim() ?: ""; c.createTime = now()
        ok(true, "评价成功")
    }
    r.user("api/question/saveQuestionVideo") { q ->
        val s = q.store; val u = q.user
        // A url that is empty after trimming fails. With an id, the user's own video is edited;
        // otherwise a new video starts at videoDefaultReward.
        val url = q.text("url").trim().ifEmpty { fail("请先上传视频", emptyVideo()) }
        val question = s.question(q.need("questionId")) ?: fail("题目不存在", emptyVideo())
        val id = q.int("id")
        val v = if (id != null) s.videos.firstOrNull { it.id == id && it.userId == u.id } ?: fail("视频不存在", emptyVideo())
        else Video(s.id(), question.id, u.id, coin = s.config.videoDefaultReward, createTime = now()).also { s.videos.add(it) }
        // Every save resets status to 0 and clears remark, so an edited video goes back to review.
        v.url = url; v.questionId = question.id; v.description = q.str("description")?.trim() ?: ""; v.status = 0; v.remark = ""; v.updateTime = now()
        // When no thumbnail is sent, the old one is kept.
        v.thumbnail = q.str("thumbnail") ?: v.thumbnail
        ok(s.videoView(v, u), "提交成功，请等待审核")
    }
    r.user("api/user/pageMyVideo") { q ->
        val s = q.store; val status = q.int("status") ?: 0
        // status defaults to 0; the newest videos come first.
        ok(page(s.videos.filter { it.userId == q.user.id && it.status == status }.sortedByDescending { it.id }, q.pageNo()) { s.videoView(it, q.user) })
    }
    r.user("api/user/getVideoDetail") { q ->
        val v = q.store.videos.firstOrNull { it.id == q.need("videoId") && it.userId == q.user.id } ?: fail("视频不存在", emptyVideo())
        ok(q.store.videoView(v, q.user))
    }
    r.user("api/user/deleteVideo") { q ->
        val id = q.need("videoId")
        if (!q.store.videos.removeIf { it.id == id && it.userId == q.user.id }) fail("视频不存在")
        ok("删除成功", "删除成功")
    }
    r.user("api/user/getVideoRewardDetail") { q ->
        val id = q.need("videoId")
        // Only this user's ledger entries of changeType 2 for the video, newest first.
        ok(q.store.ledger.filter { it.videoId == id && it.userId == q.user.id && it.changeType == 2 }.sortedByDescending { it.id }.map { ledgerView(it) })
    }

    // Asks that are not deleted, newest first; the ask listings below all use it.
    val liveAsks = { s: Store -> s.asks.filter { !it.deleted }.sortedByDescending { it.id } }
    // The home page lists only open asks (status 1).
    r.user("api/home/getQuestionAsk") { q -> ok(page(liveAsks(q.store).filter { it.status == 1 }, q.pageNo()) { q.store.askView(it, q.user) }) }
    r.user("api/question/pageQuestionAsk") { q ->
        val s = q.store; val id = q.need("questionId"); val status = q.int("status")
        ok(page(liveAsks(s).filter { it.questionId == id && (status == null || it.status == status) }, q.pageNo()) { s.askView(it, q.user) })
    }
    r.user("api/user/pageMyAsk") { q -> ok(page(liveAsks(q.store).filter { it.userId == q.user.id }, q.pageNo()) { q.store.askView(it, q.user) }) }
    r.user("api/user/pageMyAnswer") { q ->
        val s = q.store
        val mine = s.askAnswers.filter { it.userId == q.user.id }.map { it.askId }.toSet()
        // Asks the user has answered, in any status.
        ok(page(liveAsks(s).filter { it.id in mine }, q.pageNo()) { s.askView(it, q.user) })
    }
    r.user("api/question/getQuestionAskDetail") { q ->
        val a = q.store.asks.firstOrNull { it.id == q.need("askId") && !it.deleted } ?: fail("提问不存在", emptyAsk())
        ok(q.store.askView(a, q.user))
    }
    r.user("api/question/ask") { q ->
        val s = q.store; val u = q.user
        val question = s.question(q.need("questionId")) ?: fail("题目不存在", emptyAsk())
        val content = q.text("content").trim().ifEmpty { fail("请输入问题内容", emptyAsk()) }
        // The reward must be between 0 and the coin balance. It is deducted only after the ask is
        // stored, and only when above 0.
        val coin = (q.int("coin") ?: 0).toDouble()
        if (coin < 0) fail("悬赏学习币不能为负数", emptyAsk())
        if (coin > u.coin) fail("学习币不足，请先充值", emptyAsk())
        val a = Ask(s.id(), u.id, question.id, content, coin, 1, now())
        s.asks.add(a)
        if (coin > 0) s.change(u, 1, -coin, "提问悬赏", 7)
        ok(s.askView(a, u), "提问成功")
    }
    r.user("api/question/answerAsk") { q ->
        val s = q.store; val u = q.user
        val content = q.text("content").trim().ifEmpty { fail("请输入回答内容") }
        val id = q.int("id")?.takeIf { it > 0 }
        // A positive id edits the user's own answer unless it was accepted; otherwise askId
        // selects the ask to answer.
        if (id != null) {
            val ans = s.askAnswers.firstOrNull { it.id == id && it.userId == u.id } ?: fail("回答不存在")
            if (ans.accept) fail("回答已被采纳，不能修改")
            ans.content = content; ans.createTime = now()
            return@user ok("修改成功", "修改成功")
        }
        val a = s.asks.firstOrNull { it.id == q.need("askId") && !it.deleted } ?: fail("提问不存在")
        if (a.userId == u.id) fail("不能回答自己的提问")
        if (a.status != 1) fail("该提问已结束")
        // Keeps one answer per user and ask: answering again replaces its content, and the asker
        // is notified each time.
        val existing = s.askAnswers.firstOrNull { it.askId == a.id && it.userId == u.id }
        if (existing != null) existing.content = content
        else s.askAnswers.add(AskAnswer(s.id(), a.id, u.id, content, false, now()))
        s.notify(a.userId, 3, "您的提问收到了新的回答")
        ok("回答成功", "回答成功")
    }
    r.user("api/user/deleteAnswer") { q ->
        val s = q.store
        val answerId = q.int("answerId"); val askId = q.int("askId")
        // Looks up by answerId, or by askId when answerId is missing, always among the user's own
        // answers.
        val ans = s.askAnswers.firstOrNull { it.userId == q.user.id && (it.id == answerId || (answerId == null && it.askId == askId)) } ?: fail("回答不存在")
        if (ans.accept) fail("已被采纳的回答不能删除")
        s.askAnswers.remove(ans)
        ok("删除成功", "删除成功")
    }
    r.user("api/user/delMyAsk") { q ->
        val s = q.store; val u = q.user
        val a = s.asks.firstOrNull { it.id == q.need("askId") && it.userId == u.id && !it.deleted } ?: fail("提问不存在")
        // An open ask (status 1) can be withdrawn only while it has no answers, and its reward is
        // returned. A closed ask is only marked deleted, with no refund.
        val open = a.status == 1
        if (open && s.askAnswers.any { it.askId == a.id }) fail("已有人回答，不能撤销")
        a.deleted = true
        if (open && a.coin > 0) s.change(u, 1, a.coin, "撤销提问退回悬赏", 7)
        if (open) ok("撤销成功", "撤销成功") else ok("删除成功", "删除成功")
    }
    r.user("api/question/acceptAskAnswer") { q ->
        val s = q.store; val u = q.user
        val ans = s.askAnswers.firstOrNull { it.id == q.need("answerId") } ?: fail("回答不存在", emptyAsk())
        // Only the asker's own ask that is not deleted can accept an answer, and only while it is
        // open.
        val a = s.asks.firstOrNull { it.id == ans.askId && !it.deleted && it.userId == u.id } ?: fail("只能采纳自己提问下的回答", emptyAsk())
        if (a.status != 1) fail("该提问已采纳过回答", s.askView(a, u))
        // Accepting closes the ask with status 2, and the reward taken when the ask was made goes
        // to the answerer.
        ans.accept = true; a.status = 2
        s.user(ans.userId)?.let {
            if (a.coin > 0) s.change(it, 1, a.coin, "回答被采纳获得悬赏", 8)
            s.notify(it.id, 3, "您的回答被采纳了")
        }
        ok(s.askView(a, u), "采纳成功")
    }
    r.user("api/question/buyQuestionAsk") { q ->
        val s = q.store; val u = q.user
        val a = s.asks.firstOrNull { it.id == q.need("askId") && !it.deleted } ?: fail("提问不存在", false)
        // Whatever askView reports as isBuy counts as already bought; otherwise a.coin is charged,
        // so an ask with a reward of 0 is bought for nothing.
        if (s.askView(a, u)["isBuy"] == true) return@user ok(true, "您已可以查看")
        val price = a.coin
        if (u.coin < price) fail("学习币不足，请先充值", false)
        s.change(u, 1, -price, "查看问答", 12)
        s.buy(u, "ask", a.id, price)
        ok(true, "购买成功")
    }
}
