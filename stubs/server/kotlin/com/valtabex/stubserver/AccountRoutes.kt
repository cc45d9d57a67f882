// Part of the test-only stand-in for the app's backend: accounts, profile, check-in, devices, addresses, messages, earnings and requests.
package com.valtabex.stubserver

import java.time.LocalDate
import java.util.Random

private val MOBILE = Regex("1\\d{10}")
private val random = Random()

/**
 * WeChat login normally trades the one-time code with WeChat's OAuth service for an openid that
 * stays the same for a user. In this stub, no WeChat call is made and the openid is derived from
 * hash of the code string, so each new code gives a different openid.
 */
fun wechatOpenId(code: String) = "wx" + hash("wechat:$code").take(24)

fun Store.checkCode(mobile: String, type: Int, code: String?) {
    val c = smsCodes.lastOrNull { it.mobile == mobile && it.type == type && !it.used }
    if (c == null || code.isNullOrBlank() || c.code != code.trim() || System.currentTimeMillis() - c.createdAt > 10 * 60 * 1000) fail("验证码错误或已过期")
    c.used = true
}

fun Store.loginView(u: User?, token: String, openId: String = u?.openId ?: "") =
    m("status" to (if (token.isEmpty()) 0 else 1), "token" to token, "openId" to openId, "user" to userView(u ?: User()).also { if (u == null) it["mobile"] = null })

private fun Req.mobile(name: String = "mobile"): String = text(name).trim().also { if (!MOBILE.matches(it)) throw Refuse("请输入正确的手机号", store.loginView(null, "")) }

private fun Req.device(u: User) = store.login(u, str("model") ?: "", str("imei") ?: "", str("type") ?: "android", str("time") ?: "")

fun accountRoutes(r: Routes) {
    r.open("api/login/getVerficationCode") { q ->
        val mobile = q.text("mobile").trim()
        if (!MOBILE.matches(mobile)) fail("请输入正确的手机号", "")
        val type = q.need("type")
        val exists = q.store.userByMobile(mobile) != null
        if (type == 1 && exists) fail("该手机号已注册", "")
        if ((type == 2 || type == 3) && !exists) fail("该手机号未注册", "")
        // No SMS is sent in this stub. The code is only stored in smsCodes with its creation time,
        // where checkCode later finds it, yet the reply still says it was sent.
        q.store.smsCodes.add(SmsCode(mobile, type, "%06d".format(random.nextInt(1_000_000)), System.currentTimeMillis()))
        ok("验证码已发送", "验证码已发送")
    }
    r.open("api/login/verificationMobile", false) { q -> ok(q.store.userByMobile(q.text("mobile").trim()) == null) }
    r.open("api/login/passwordLogin") { q ->
        val u = q.store.userByMobile(q.text("loginName").trim())
        if (u == null || u.password.isEmpty() || u.password != hash(q.text("password"))) fail("账号或密码错误", q.store.loginView(null, ""))
        ok(q.store.loginView(u, q.device(u)), "登录成功")
    }
    r.open("api/login/smsLogin") { q ->
        val mobile = q.mobile()
        try { q.store.checkCode(mobile, 2, q.str("authCode")) } catch (e: Refuse) { fail(e.message!!, q.store.loginView(null, "")) }
        val u = q.store.userByMobile(mobile) ?: fail("该手机号未注册", q.store.loginView(null, ""))
        ok(q.store.loginView(u, q.device(u)), "登录成功")
    }
    r.open("api/login/register") { q ->
        val mobile = q.mobile()
        val password = q.text("password")
        if (password.length < 6) fail("密码至少6位", q.store.loginView(null, ""))
        if (q.store.userByMobile(mobile) != null) fail("该手机号已注册", q.store.loginView(null, ""))
        try { q.store.checkCode(mobile, 1, q.str("authCode")) } catch (e: Refuse) { fail(e.message!!, q.store.loginView(null, "")) }
        val u = q.store.newUser(mobile, password)
        q.store.user(q.int("inviterId") ?: 0)?.let { inviter ->
            u.inviterId = inviter.id
            q.store.change(inviter, 2, q.store.config.spreadNormal.toDoubleOrNull() ?: 0.0, "邀请好友注册奖励", 13, providerId = u.id)
        }
        ok(q.store.loginView(u, q.device(u)), "注册成功")
    }
    r.open("api/login/weChatLogin") { q ->
        val openId = wechatOpenId(q.text("code"))
        val u = q.store.users.firstOrNull { it.openId == openId && !it.deleted }
        if (u == null) ok(q.store.loginView(null, "", openId), "请绑定手机号")
        else ok(q.store.loginView(u, q.device(u)), "登录成功")
    }
    r.open("api/login/bindingMobile") { q ->
        val mobile = q.mobile()
        try { q.store.checkCode(mobile, 4, q.str("code")) } catch (e: Refuse) { fail(e.message!!, q.store.loginView(null, "")) }
        val openId = q.str("openId")?.trim() ?: ""
        val other = q.store.users.firstOrNull { openId.isNotEmpty() && it.openId == openId && it.mobile != mobile && !it.deleted }
        if (other != null) fail("该微信已绑定其他手机号", q.store.loginView(null, ""))
        val u = q.store.userByMobile(mobile) ?: q.store.newUser(mobile, null)
        if (openId.isNotEmpty()) u.openId = openId
        ok(q.store.loginView(u, q.device(u)), "绑定成功")
    }
    r.open("api/login/updatePassword") { q ->
        val mobile = q.text("mobile").trim()
        val u = q.store.userByMobile(mobile) ?: fail("该手机号未注册")
        val password = q.text("password")
        if (password.length < 6) fail("密码至少6位")
        q.store.checkCode(mobile, 3, q.str("authCode"))
        u.password = hash(password)
        ok("密码修改成功", "密码修改成功")
    }

    r.user("api/user/getUserIndex") { q -> ok(q.store.userView(q.user)) }
    r.user("api/user/punch") { q ->
        val s = q.store; val u = q.user
        val today = LocalDate.now().toString()
        if (s.punches.any { it.userId == u.id && it.date == today }) fail("今天已经签到过了", s.userView(u))
        s.punches.add(Punch(u.id, today))
        val streak = s.streak(u)
        s.change(u, 1, 1.0, "每日签到奖励", 3)
        if (streak % 21 == 0) s.change(u, 1, 20.0, "连续签到${streak}天奖励", 3)
        ok(s.userView(u), "签到成功")
    }
    r.user("api/user/getPunch") { q ->
        val s = q.store; val u = q.user
        val month = LocalDate.now().toString().take(7)
        val list = s.punches.filter { it.userId == u.id && it.date.startsWith(month) }.sortedBy { it.date }.mapIndexed { i, p ->
            m(*meta("${p.date} 08:00:00"), "id" to i + 1, "userId" to u.id, "all" to p.date, "day" to p.date.substring(5), "month" to month, "isDeleted" to false, "tails" to null)
        }
        ok(m(*meta(now()), "id" to u.id, "punchs" to list, "today" to s.punches.any { it.userId == u.id && it.date == LocalDate.now().toString() }, "user" to s.userView(u)))
    }
    r.user("api/user/updateUserInfo") { q ->
        val name = q.str("nickName")?.trim()
        if (name != null && name.isEmpty()) fail("昵称不能为空")
        if (name != null && name.length > 20) fail("昵称不能超过20个字")
        name?.let { q.user.name = it }
        q.str("headImage")?.takeIf { it.isNotBlank() }?.let { q.user.headImage = it.trim() }
        ok("修改成功", "修改成功")
    }
    r.user("api/user/updateUserMobile") { q ->
        val mobile = q.text("mobile").trim()
        if (!MOBILE.matches(mobile)) fail("请输入正确的手机号")
        if (mobile == q.user.mobile) fail("新手机号与当前手机号相同")
        if (q.store.userByMobile(mobile) != null) fail("该手机号已被其他账号使用")
        q.store.checkCode(mobile, 4, q.str("authCode"))
        q.user.mobile = mobile
        ok("手机号修改成功", "手机号修改成功")
    }
    r.user("api/user/saveUserCity") { q ->
        val city = q.text("cityName").trim()
        if (city.isEmpty()) fail("请选择考试地区")
        q.user.cityName = city
        ok(city, "保存成功")
    }

    r.open("api/config/getAgreement") { q -> ok(q.store.config.agreements[q.need("type").toString()] ?: fail("协议不存在", "")) }
    r.user("api/user/feedback") { q ->
        val content = q.text("content").trim()
        if (content.isEmpty()) fail("请输入反馈内容")
        q.store.feedback.add(Feedback(q.store.id(), q.user.id, "feedback", content = content, os = q.str("os") ?: "", version = q.str("version") ?: "", createTime = now()))
        q.store.notify(q.user.id, 1, "我们已收到您的反馈，感谢您的支持")
        ok("提交成功", "提交成功")
    }
    r.user("api/user/deleteUser") { q ->
        q.user.deleted = true
        q.store.devices.removeIf { it.userId == q.user.id }
        ok("账号已注销", "账号已注销")
    }
    r.user("api/user/delUserDevice") { q ->
        val id = q.need("id")
        if (!q.store.devices.removeIf { it.id == id && it.userId == q.user.id }) fail("设备不存在")
        ok("删除成功", "删除成功")
    }
    r.user("api/user/getUserDevice") { q ->
        ok(q.store.devices.filter { it.userId == q.user.id }.map {
            m(*meta(it.createTime), "id" to it.id, "userId" to it.userId, "model" to it.model, "deviceName" to it.model, "imei" to it.imei,
                "type" to it.type, "isDeleted" to false, "tails" to null)
        })
    }

    r.user("api/user/getUserAddress") { q -> ok(q.store.addresses.filter { it.userId == q.user.id }.sortedByDescending { it.defaultStatus }.map { addressView(it) }) }
    r.user("api/user/getDefaultUserAddress") { q -> ok(addressView(q.store.addresses.firstOrNull { it.userId == q.user.id && it.defaultStatus == 1 })) }
    r.user("api/user/addUserAddress", emptyAddress()) { q ->
        val s = q.store; val u = q.user
        val fields = listOf("name", "phoneNumber", "province", "city", "region", "detailAddress").associateWith { q.str(it)?.trim() ?: "" }
        if (fields.values.any { it.isEmpty() }) fail("请完整填写收货信息")
        if (!Regex("[0-9+\\- ]{5,20}").matches(fields["phoneNumber"]!!)) fail("请输入正确的联系电话")
        val id = q.int("id")
        val a = if (id != null) s.addresses.firstOrNull { it.id == id && it.userId == u.id } ?: fail("地址不存在")
        else Address(s.id(), u.id, createTime = now()).also { s.addresses.add(it) }
        a.name = fields["name"]!!; a.phoneNumber = fields["phoneNumber"]!!; a.province = fields["province"]!!; a.city = fields["city"]!!
        a.region = fields["region"]!!; a.detailAddress = fields["detailAddress"]!!; a.postCode = q.str("postCode") ?: a.postCode
        val mine = s.addresses.filter { it.userId == u.id }
        a.defaultStatus = if (q.int("defaultStatus") == 1 || mine.size == 1) 1 else 0
        if (a.defaultStatus == 1) mine.filter { it !== a }.forEach { it.defaultStatus = 0 }
        ok(addressView(a), "保存成功")
    }
    r.user("api/user/delUserAddress") { q ->
        val s = q.store
        val a = s.addresses.firstOrNull { it.id == q.need("id") && it.userId == q.user.id } ?: fail("地址不存在")
        s.addresses.remove(a)
        if (a.defaultStatus == 1) s.addresses.firstOrNull { it.userId == q.user.id }?.defaultStatus = 1
        ok("删除成功", "删除成功")
    }

    r.user("api/notice/pageNotice") { q ->
        val list = q.store.notices.filter { it.userId == q.user.id && it.category == q.need("category") }.sortedByDescending { it.id }
        val page = page(list, q.pageNo()) { n ->
            m(*meta(n.createTime), "id" to n.id, "userId" to n.userId, "category" to n.category, "type" to n.category, "title" to n.title,
                "read" to n.read, "objectId" to 0, "isDeleted" to false, "tails" to null)
        }
        list.drop((q.pageNo() - 1) * 10).take(10).forEach { it.read = true }
        ok(page)
    }
    r.user("api/notice/getNoticeCount") { q ->
        val unread = q.store.notices.filter { it.userId == q.user.id && !it.read }
        ok(m("n1" to unread.count { it.category == 1 }, "n2" to unread.count { it.category == 2 }, "n3" to unread.count { it.category == 3 }))
    }

    r.user("api/user/pageMoneyChange") { q ->
        val ct = q.int("changeType") ?: 0; val mt = q.int("moneyType") ?: 0
        val list = q.store.ledger.filter { it.userId == q.user.id && (ct == 0 || it.changeType == ct) && (mt == 0 || it.moneyType == mt) }.sortedByDescending { it.id }
        ok(page(list, q.pageNo()) { ledgerView(it) })
    }
    r.user("api/user/getReward") { q ->
        val income = q.store.ledger.filter { it.userId == q.user.id && it.moneyType == 2 && it.changeType == 2 }
        val names = mapOf(6 to "视频收益", 8 to "问答收益", 13 to "推广收益")
        val detail = income.groupBy { names[it.type] ?: "其他收益" }.map { (k, v) -> m("name" to k, "reward" to money(v.sumOf { it.money })) }
        ok(m("allReward" to money(income.sumOf { it.money }), "detail" to detail))
    }
    r.user("api/user/bindWeixin") { q ->
        val s = q.store
        val openId = wechatOpenId(q.text("code"))
        val a = s.withdrawAccounts.firstOrNull { it.userId == q.user.id && it.type == 2 && it.openId == openId }
            ?: WithdrawAccount(s.id(), q.user.id, 2, "微信(${openId.takeLast(6)})", "", openId, now()).also { s.withdrawAccounts.add(it) }
        ok(withdrawView(a), "绑定成功")
    }
    r.user("api/user/updateWeixinAccount") { q ->
        val a = q.store.withdrawAccounts.firstOrNull { it.id == q.need("id") && it.userId == q.user.id && it.type == 2 } ?: fail("账户不存在")
        a.truename = q.text("trueName").trim().ifEmpty { fail("请输入真实姓名") }
        ok("保存成功", "保存成功")
    }
    r.user("api/user/addAliPayAccount") { q ->
        val s = q.store
        val account = q.text("account").trim().ifEmpty { fail("请输入支付宝账号") }
        val name = q.text("trueName").trim().ifEmpty { fail("请输入真实姓名") }
        val a = s.withdrawAccounts.firstOrNull { it.userId == q.user.id && it.type == 1 && it.account == account }
            ?: WithdrawAccount(s.id(), q.user.id, 1, account, name, "", now()).also { s.withdrawAccounts.add(it) }
        a.truename = name
        ok("绑定成功", "绑定成功")
    }
    r.user("api/user/getWithdrawAccount") { q ->
        val type = q.int("type") ?: 0
        ok(q.store.withdrawAccounts.filter { it.userId == q.user.id && (type == 0 || it.type == type) }.map { withdrawView(it) })
    }
    r.user("api/user/withdraw") { q ->
        val s = q.store; val u = q.user
        val a = s.withdrawAccounts.firstOrNull { it.id == q.need("accountId") && it.userId == u.id } ?: fail("请先绑定提现账户")
        val amount = money(q.double("amount") ?: fail("请输入提现金额"))
        if (amount <= 0) fail("请输入正确的提现金额")
        if (amount > u.balance) fail("可提现余额不足")
        s.change(u, 2, -amount, if (a.type == 1) "提现到支付宝" else "提现到微信", 9)
        s.withdrawals.add(Withdrawal(s.id(), u.id, a.id, amount, 0, now()))
        s.notify(u.id, 3, "您的提现申请（￥$amount）已提交，请等待审核")
        ok("提现申请已提交", "提现申请已提交")
    }
    r.user("api/bill/getBill") { q ->
        ok(page(q.store.config.bills, q.pageNo()) { url -> m(*meta("2024-01-01 08:00:00"), "id" to q.store.config.bills.indexOf(url) + 1, "billName" to "推广海报", "billUrl" to url, "isDeleted" to false, "tails" to null) })
    }
    r.open("api/config/getSpreadReward") { q -> ok(m("vip" to q.store.config.spreadVip, "normal" to q.store.config.spreadNormal)) }
    r.user("api/user/getSpreadStatictics") { q ->
        val s = q.store
        val rows = s.ledger.filter { it.userId == q.user.id && it.type == 13 }
        ok(m("allReward" to money(rows.sumOf { it.money }), "count" to s.users.count { it.inviterId == q.user.id && !it.deleted },
            "moneyChageVos" to rows.map { l -> val p = s.users.firstOrNull { it.id == l.providerId }
                m("money" to l.money, "providerName" to (p?.name ?: ""), "providerIcon" to (p?.headImage ?: ""), "description" to l.description) }))
    }
    r.user("api/user/cooperationApply") { q ->
        val name = q.text("name").trim(); val mobile = q.text("mobile").trim(); val content = q.text("content").trim()
        // The app requires only name and phone; a blank remark arrives as an empty content.
        if (name.isEmpty() || mobile.isEmpty()) fail("请完整填写合作信息")
        q.store.feedback.add(Feedback(q.store.id(), q.user.id, "cooperation", name, mobile, content = content, createTime = now()))
        ok("提交成功", "提交成功")
    }
    r.user("api/user/addRecruit") { q ->
        val job = q.text("job").trim(); val name = q.text("name").trim(); val mobile = q.text("mobile").trim()
        if (job.isEmpty() || name.isEmpty() || mobile.isEmpty()) fail("请完整填写报名信息")
        if (!MOBILE.matches(mobile)) fail("请输入正确的手机号")
        q.store.feedback.add(Feedback(q.store.id(), q.user.id, "recruit", name, mobile, job, q.str("description") ?: "", createTime = now()))
        ok("报名成功", "报名成功")
    }
    r.open("api/user/getRecruitJob") { q -> ok(q.store.config.recruitJobs) }
}

fun withdrawView(a: WithdrawAccount) = m(*meta(a.createTime), "id" to a.id, "userId" to a.userId, "type" to a.type, "account" to a.account,
    "truename" to a.truename, "isDefault" to false, "isDeleted" to false, "tails" to null)
