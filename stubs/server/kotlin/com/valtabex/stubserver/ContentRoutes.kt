// Part of the test-only stand-in for the app's backend: home, ads, news, articles, courses, resources, config, areas and file storage.
package com.valtabex.stubserver

import java.util.Base64
import java.util.UUID

fun areaView(a: Area, parentId: Int, level: Int): MutableMap<String, Any?> = m(*meta("2024-01-01 08:00:00"), "id" to a.id, "name" to a.name,
    "adcode" to a.id.toString(), "parentId" to parentId, "description" to "", "level" to en(level, if (level == 1) "省" else "市"),
    "children" to a.children.map { areaView(it, a.id, level + 1) })

fun resourceView(r: Resource) = m(*meta(r.publishDate), "id" to r.id, "categoryId" to r.categoryId, "title" to r.title, "url" to r.url, "type" to r.type,
    "vip" to r.vip, "canDownload" to r.canDownload, "canReadNum" to r.canReadNum, "downloadNum" to r.downloadNum, "recommend" to r.recommend,
    "createBy" to r.createBy, "publisher" to r.createBy, "publisherIcon" to "", "publishDate" to r.publishDate, "status" to 1)

private fun files(q: Req): Any {
    val s = q.store
    val name = q.path.removePrefix("upload").trimStart('/')
    if (q.method == "GET" || q.method == "HEAD") {
        val f = s.files[name] ?: return Raw("text/plain", "not found".toByteArray(), 404)
        return Raw(f.first, f.second)
    }
    if (q.body.isEmpty()) fail("上传内容为空")
    val key = name.ifEmpty { UUID.randomUUID().toString().replace("-", "") + (q.str("ext")?.let { ".$it" } ?: "") }
    s.files[key] = (q.headers["content-type"] ?: "application/octet-stream") to q.body
    return ok(m("url" to s.base + "upload/" + key, "name" to key, "size" to q.body.size), "上传成功")
}

private fun staticFile(q: Req): Any {
    val name = q.path.removePrefix("static/")
    // Files here are generated from the requested name, not read from storage. Every image
    // extension is answered with image/png bytes from png(name), and doc or docx with a PDF.
    return when (name.substringAfterLast('.').lowercase()) {
        "png", "jpg", "jpeg", "gif", "webp" -> Raw("image/png", png(name))
        "pdf", "doc", "docx" -> Raw("application/pdf", pdf(name.substringBeforeLast('.'), listOf("好题库资料文档", name)))
        "html" -> Raw("text/html; charset=utf-8", "<html><body><h3>${name.substringBeforeLast('.')}</h3></body></html>".toByteArray())
        else -> Raw("text/plain", "not found".toByteArray(), 404)
    }
}

fun contentRoutes(r: Routes) {
    r.prefix("upload", ::files)
    r.prefix("static/", ::staticFile)
    r.open("api/area/getAllArea") { q -> ok(q.store.areas.map { areaView(it, 0, 1) }) }
    r.open("api/config/getOssConfig") { q -> ok(m("bucketName" to "stub", "endPoint" to q.store.base + "upload/", "domain" to q.store.base + "upload/")) }
    r.open("aliyun/oss/policy") { q ->
        val policy = Base64.getEncoder().encodeToString("{\"expiration\":\"2099-12-31T00:00:00Z\",\"conditions\":[[\"starts-with\",\"\$key\",\"upload/\"]]}".toByteArray())
        // An OSS post policy is signed with Base64 of HMAC-SHA1 over the policy, keyed by the
        // access key secret. In this stub, the signature is only the first 28 characters of
        // hash(policy), with no key, and the host points back at this server's upload route.
        ok(m("accessKeyId" to "stub", "policy" to policy, "signature" to hash(policy).take(28), "dir" to "upload/", "host" to q.store.base + "upload", "limit" to "104857600"))
    }
    r.open("api/config/getVipPublicize") { q -> ok(q.store.config.vipPublicize) }
    r.open("api/config/getVipNotice") { q -> ok(q.store.config.vipNotice) }

    r.open("api/home/getHomeAdvertise") { q -> ok(q.store.banners.sortedBy { it.sort }.map { bannerView(it) }) }
    r.open("api/advertise/getAdvertise1") { q -> ok((0..8).associate { i -> "a$i" to q.store.ads.filter { it.slot == "a$i" }.sortedBy { it.sort }.map { bannerView(it) } }) }
    r.open("api/advertise/getAdvertiseClick") { q ->
        val id = q.need("id")
        val b = (q.store.ads + q.store.banners).firstOrNull { it.id == id } ?: fail("广告不存在")
        b.clickCount++
        ok(b.clickCount)
    }
    r.open("api/home/getNews") { q -> ok(page(q.store.news.sortedByDescending { it.publishDate }, q.pageNo()) { newsView(it) }) }
    r.open("api/news/pageNews") { q -> ok(page(q.store.news.sortedByDescending { it.publishDate }, q.pageNo()) { newsView(it) }) }
    r.open("api/news/detail") { q ->
        val n = q.store.news.firstOrNull { it.id == q.need("newsId") } ?: fail("资讯不存在", newsView(News()))
        ok(newsView(n))
    }

    r.open("api/article/listCategory") { q -> ok(q.store.articleCategories.sortedBy { it.sort }.map { categoryView(it) }) }
    r.open("api/home/getArticle") { q ->
        val list = q.store.articles.sortedWith(compareByDescending<Article> { it.recommend }.thenByDescending { it.publishDate })
        ok(page(list, q.pageNo(), (q.int("pageSize") ?: 10).coerceIn(1, 50)) { q.store.articleView(it) })
    }
    r.open("api/article/pageArticle") { q ->
        val c = q.int("categoryId") ?: 0
        ok(page(q.store.articles.filter { c == 0 || it.categoryId == c }.sortedByDescending { it.publishDate }, q.pageNo()) { q.store.articleView(it) })
    }
    r.open("api/article/detail") { q ->
        val a = q.store.articles.firstOrNull { it.id == q.need("articleId") } ?: fail("文章不存在", q.store.articleView(Article()))
        a.readNum++
        ok(q.store.articleView(a, withClosely = true))
    }
    r.open("api/article/getArticleComment") { q ->
        val id = q.need("articleId")
        ok(q.store.articleComments.filter { it.articleId == id }.sortedByDescending { it.id }.map { q.store.commentView(it, q.current, "a") })
    }
    r.user("api/article/comment", emptyComment()) { q ->
        val s = q.store
        val a = s.articles.firstOrNull { it.id == q.need("articleId") } ?: fail("文章不存在")
        val content = q.text("content").trim().ifEmpty { fail("请输入评论内容") }
        if (content.length > 500) fail("评论不能超过500字")
        val c = Comment(s.id(), 0, a.id, q.user.id, 0, content, now())
        s.articleComments.add(c)
        ok(s.commentView(c, q.user, "a"), "评论成功")
    }
    r.user("api/article/thumbUp", emptyComment()) { q ->
        val s = q.store
        val c = s.articleComments.firstOrNull { it.id == q.need("commentId") } ?: fail("评论不存在")
        val like = Like("a", q.user.id, c.id)
        val added = s.likes.add(like)
        if (!added) s.likes.remove(like)
        ok(s.commentView(c, q.user, "a"), if (added) "点赞成功" else "已取消点赞")
    }

    r.open("api/course/listCategory") { q -> ok(q.store.courseCategories.sortedBy { it.sort }.map { categoryView(it) }) }
    r.open("api/home/getCourse") { q ->
        val rec = q.str("recommend")?.let { q.bool("recommend") } ?: true
        ok(page(q.store.courses.filter { !rec || it.recommend }, q.pageNo()) { q.store.courseView(it, q.current) })
    }
    r.open("api/course/pageCourse") { q ->
        val c = q.int("categoryId") ?: 0; val title = q.str("title")?.trim() ?: ""
        ok(page(q.store.courses.filter { (c == 0 || it.categoryId == c) && (title.isEmpty() || it.title.contains(title, true)) }, q.pageNo()) {
            // CourseFragment takes a null preferentialEndTime as "no offer"; any string there is parsed as a date
            q.store.courseView(it, q.current).apply { if (this["preferentialEndTime"] == "") this["preferentialEndTime"] = null }
        })
    }
    r.open("api/course/detail") { q ->
        val c = q.store.courses.firstOrNull { it.id == q.need("courseId") } ?: fail("课程不存在", q.store.courseView(Course(), null))
        ok(q.store.courseView(c, q.current))
    }
    r.user("api/user/pageMyCourse") { q ->
        val s = q.store
        val ids = s.purchases.filter { it.userId == q.user.id && it.kind == "course" }.sortedByDescending { it.createTime }.map { it.ref }.distinct()
        ok(page(ids.mapNotNull { id -> s.courses.firstOrNull { it.id.toString() == id } }, q.pageNo()) { s.courseView(it, q.user) })
    }

    r.open("api/resource/listCategory") { q -> ok(q.store.resourceCategories.sortedBy { it.sort }.map { categoryView(it) }) }
    r.open("api/resource/pageResource") { q ->
        val c = q.int("categoryId") ?: 0
        ok(page(q.store.resources.filter { c == 0 || it.categoryId == c }.sortedByDescending { it.recommend }, q.pageNo()) { resourceView(it) })
    }
    r.open("api/resource/detail") { q ->
        val res = q.store.resources.firstOrNull { it.id == q.need("resourceId") } ?: fail("资料不存在", resourceView(Resource()))
        ok(resourceView(res))
    }
    // No mail is sent in this stub. A successful request only appends a
    // "mail|resourceId|userId|time" line to mails and raises the resource's downloadNum.
    r.user("api/resource/sendMail") { q ->
        val s = q.store
        val res = s.resources.firstOrNull { it.id == q.need("resourceId") } ?: fail("资料不存在")
        val mail = q.text("mailAddress").trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(mail)) fail("请输入正确的邮箱地址")
        if (res.vip && !q.user.vip) fail("开通会员后才能发送到邮箱")
        if (!res.canDownload) fail("该资料暂不支持下载")
        res.downloadNum++
        s.mails.add("$mail|${res.id}|${q.user.id}|${now()}")
        ok("已发送到您的邮箱", "已发送到您的邮箱")
    }
}
