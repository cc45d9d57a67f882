// Part of the test-only stand-in for the app's backend: mall, orders, coin and VIP packages, course purchase and payment payloads.
package com.valtabex.stubserver

import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

fun Store.newOrder(u: User, kind: String, refId: Int, name: String, price: Double, count: Int = 1): Order {
    val id = id()
    val o = Order(id, "HT" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id, kind, u.id, refId, name, count,
        price, money(price * count), 0, 1, now())
    orders.add(o)
    return o
}

fun fulfil(s: Store, o: Order) {
    if (o.status != 1) return
    val u = s.users.firstOrNull { it.id == o.userId } ?: return
    o.status = 2
    o.paymentTime = now()
    when (o.kind) {
        "coin" -> s.coinPackages.firstOrNull { it.id == o.refId }?.let { s.change(u, 1, it.coin, "充值${it.coin.toInt()}学习币", 1, o.id) }
        "vip" -> s.vipPackages.firstOrNull { it.id == o.refId }?.let {
            val from = parseTime(u.vipEnd)?.takeIf { t -> t.isAfter(LocalDateTime.now()) } ?: LocalDateTime.now()
            u.vipEnd = from.plusMonths(it.month.toLong()).format(TIME)
            s.change(u, 1, 10.0, "升级会员赠送10个学习币", 2, o.id)
            s.user(u.inviterId)?.let { inviter -> s.change(inviter, 2, s.config.spreadVip.toDoubleOrNull() ?: 0.0, "好友开通会员奖励", 13, o.id, providerId = u.id) }
        }
        "course" -> if (!s.bought(u, "course", o.refId)) s.buy(u, "course", o.refId, o.totalAmount)
        "mall" -> {
            val book = s.books.firstOrNull { b -> b.items.any { it.id == o.refId } }
            book?.items?.firstOrNull { it.id == o.refId }?.let { it.storeCount = maxOf(0, it.storeCount - o.count) }
            if (book?.isElec == 1) o.status = 7
        }
    }
    s.notify(u.id, 3, "订单${o.orderNo}支付成功")
}

fun shipOrder(s: Store, o: Order) {
    if (o.kind != "mall" || o.status != 2) throw IllegalStateException("order ${o.orderNo} is not waiting for shipment")
    o.status = 6; o.expressCompany = "顺丰速运"; o.expressNo = "SF" + (1_000_000_000L + o.id); o.shipTime = now()
    s.notify(o.userId, 3, "订单${o.orderNo}已发货")
}

fun wxPay(o: Order): MutableMap<String, Any?> {
    val nonce = UUID.randomUUID().toString().replace("-", "")
    val ts = (System.currentTimeMillis() / 1000).toString()
    // The prepay id here is made locally from a hash of the order number, and the sign is a
    // truncated, upper-cased hash of the prepay id, nonce and timestamp alone. In WeChat Pay,
    // prepay ids are issued by its own order call, and the app-payment sign covers all of these
    // payment fields together with the merchant's key.
    val prepay = "wx" + hash(o.orderNo).take(30)
    return m("appId" to "wxstubappid0000", "partnerId" to "1900000109", "prepayId" to prepay, "nonceStr" to nonce, "timeStamp" to ts,
        "packageStr" to "Sign=WXPay", "sign" to hash("$prepay$nonce$ts").take(32).uppercase(), "orderNo" to o.orderNo)
}
fun emptyWx() = m("appId" to "", "partnerId" to "", "prepayId" to "", "nonceStr" to "", "timeStamp" to "", "packageStr" to "", "sign" to "")

fun aliPay(o: Order): String {
    val biz = "{\"out_trade_no\":\"${o.orderNo}\",\"total_amount\":\"${"%.2f".format(o.totalAmount)}\",\"subject\":\"${o.itemName}\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
    val body = "app_id=2021000000000000&biz_content=${URLEncoder.encode(biz, "UTF-8")}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2" +
        "&timestamp=${URLEncoder.encode(now(), "UTF-8")}&version=1.0"
    // The sign appended here is hash(body). The body still declares sign_type=RSA2, and Alipay
    // expects that value to be an RSA2 signature made with the app's private key and then
    // base64-encoded.
    return "$body&sign=${hash(body)}"
}

private fun Req.payOrder(kind: String, wechat: Boolean): Reply {
    val o = store.orders.firstOrNull { it.id == need("orderId") && it.userId == user.id && it.kind == kind } ?: fail("订单不存在", if (wechat) emptyWx() else "")
    if (o.status != 1) fail("订单已支付或已关闭", if (wechat) emptyWx() else "")
    o.payType = if (wechat) 0 else 1
    return ok(if (wechat) wxPay(o) else aliPay(o), "请完成支付")
}

fun Store.bookView(b: Book) = m("id" to b.id, "name" to b.name, "thumb" to b.thumb, "content" to b.content,
    "price" to (b.items.minOfOrNull { it.price } ?: b.price), "tag" to b.tag, "isElec" to b.isElec,
    "saleCount" to b.saleCount + orders.filter { o -> o.kind == "mall" && o.status !in listOf(1, 4, 5) && b.items.any { it.id == o.refId } }.sumOf { it.count })

fun shopRoutes(r: Routes) {
    r.open("api/mall/banner/get") { q -> ok(q.store.mallBanners.sortedBy { it.sort }.map { m("id" to it.id, "name" to it.title, "type" to en(it.type, if (it.type == 0) "图文" else "文档"), "target" to it.target, "url" to it.url) }) }
    r.open("api/mall/getCategory") { q ->
        val city = q.str("city")?.trim() ?: ""
        ok(q.store.mallCategories.filter { it.cityName.isEmpty() || city.isEmpty() || it.cityName == city }.sortedBy { it.sort }.map { m("id" to it.id, "name" to it.name) })
    }
    r.open("api/mall/getBooks") { q ->
        val city = q.str("city")?.trim() ?: ""; val key = q.str("keyword")?.trim() ?: ""
        val cat = q.int("categoryId") ?: 0; val elec = q.int("elec")
        // elec: 0 paper, 1 e-book; SearchShopActivity sends 2 for "全部" (all books).
        val list = q.store.books.filter { b ->
            (b.cityName.isEmpty() || city.isEmpty() || b.cityName == city) && (cat == 0 || b.categoryId == cat) && (elec == null || elec == 2 || b.isElec == elec) &&
                (key.isEmpty() || b.name.contains(key, true) || b.tag.contains(key, true) || strip(b.content).contains(key, true))
        }
        ok(page(list, q.pageNo()) { q.store.bookView(it) })
    }
    r.open("api/mall/getBooksDetail") { q ->
        val b = q.store.books.firstOrNull { it.id == q.need("id") } ?: fail("商品不存在", m("id" to 0, "name" to "", "content" to "", "pictures" to emptyList<String>(), "items" to emptyList<Any>(), "price" to 0.0, "tag" to "", "thumb" to ""))
        ok(q.store.bookView(b).apply {
            put("pictures", b.pictures)
            put("items", b.items.map { m("id" to it.id, "booksId" to b.id, "name" to it.name, "price" to it.price, "storeCount" to it.storeCount, "picUrl" to it.picUrl) })
        })
    }
    r.open("api/mallOrder/getRefundReason") { q -> ok(q.store.config.refundReasons) }
    r.user("api/mallOrder/createOrder", emptyWx(), listOf("")) { q ->
        val s = q.store; val u = q.user
        val body = q.json()
        fun int(k: String) = body.get(k)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.toInt()
        val itemId = int("booksItemsId") ?: fail("请选择商品规格", emptyWx())
        val book = s.books.firstOrNull { b -> b.items.any { it.id == itemId } } ?: fail("商品不存在", emptyWx())
        val item = book.items.first { it.id == itemId }
        val count = int("count") ?: 1
        if (count < 1) fail("购买数量至少为1", emptyWx())
        if (item.storeCount < count) fail("库存不足", emptyWx())
        val address = s.addresses.firstOrNull { it.id == int("addressId") && it.userId == u.id }
        if (book.isElec != 1 && address == null) fail("请选择收货地址", emptyWx())
        val o = s.newOrder(u, "mall", item.id, book.name, item.price, count)
        o.payType = if (int("payType") == 1) 1 else 0
        o.remark = body.get("remark")?.takeIf { !it.isJsonNull }?.asString ?: ""
        o.address = address?.let { Address(it.id, it.userId, it.name, it.phoneNumber, it.province, it.city, it.region, it.detailAddress, it.postCode, 0, it.createTime) }
        ok2(wxPay(o), aliPay(o), "订单已创建，请完成支付")
    }
    r.user("api/mallOrder/orderList") { q ->
        val s = q.store; val tab = q.int("status") ?: 0
        val wanted = mapOf(1 to listOf(2), 2 to listOf(6), 3 to listOf(3, 5), 4 to listOf(7))[tab] ?: listOf(tab)
        val list = s.orders.filter { it.kind == "mall" && it.userId == q.user.id && !it.deleted && (tab == 0 || it.status in wanted) }.sortedByDescending { it.id }
        ok(page(list, q.pageNo()) { s.mallOrderView(it) })
    }
    val mine = { q: Req -> q.store.orders.firstOrNull { it.kind == "mall" && it.id == q.need("id") && it.userId == q.user.id && !it.deleted } ?: fail("订单不存在") }
    r.user("api/mallOrder/orderDetail") { q ->
        val o = q.store.orders.firstOrNull { it.kind == "mall" && it.id == q.need("id") && it.userId == q.user.id && !it.deleted }
            ?: fail("订单不存在", q.store.mallOrderView(Order(status = 4)))
        ok(q.store.mallOrderView(o))
    }
    r.user("api/mallOrder/cancelOrder") { q ->
        val o = mine(q)
        val reason = q.str("refundReason")?.trim()
        if (reason == null) {
            if (o.status != 1) fail("当前订单状态不能取消")
            o.status = 4
            return@user ok("订单已取消", "订单已取消")
        }
        if (o.status !in listOf(2, 6)) fail("当前订单状态不能申请退款")
        if (reason.isEmpty()) fail("请选择退款原因")
        o.statusBeforeRefund = o.status; o.status = 3; o.refundStatus = 0
        o.refundReason = reason; o.refundRemark = q.str("refunRemark") ?: q.str("refundRemark") ?: ""; o.refundApplyTime = now()
        ok("退款申请已提交", "退款申请已提交")
    }
    r.user("api/mallOrder/revokeRefund") { q ->
        val o = mine(q)
        if (o.status != 3 || o.refundStatus != 0) fail("没有待审核的退款申请")
        o.status = o.statusBeforeRefund; o.refundStatus = -1; o.refundReason = ""; o.refundRemark = ""; o.refundApplyTime = ""
        ok("已撤销退款申请", "已撤销退款申请")
    }
    r.user("api/mallOrder/confirmOrder") { q ->
        val o = mine(q)
        if (o.status != 6) fail("订单尚未发货")
        o.status = 7
        ok("已确认收货", "已确认收货")
    }
    r.user("api/mallOrder/deleteOrder") { q ->
        val o = mine(q)
        if (o.status !in listOf(4, 5, 7)) fail("订单进行中，不能删除")
        o.deleted = true
        ok("删除成功", "删除成功")
    }
    r.user("api/mallOrder/getExpressInfo") { q ->
        val o = q.store.orders.firstOrNull { it.kind == "mall" && it.id == q.need("id") && it.userId == q.user.id }
        val steps = mutableListOf<Any>()
        if (o != null) {
            if (o.status == 7 && o.shipTime.isNotEmpty()) steps.add(m("time" to o.shipTime, "status" to "快件已签收"))
            if (o.shipTime.isNotEmpty()) steps.add(m("time" to o.shipTime, "status" to "【${o.expressCompany}】快件已从发货仓揽收"))
            if (o.paymentTime.isNotEmpty()) steps.add(m("time" to o.paymentTime, "status" to "订单已支付，商家正在备货"))
            steps.add(m("time" to o.createTime, "status" to "订单已提交"))
        }
        val result = m("courier" to "", "courierPhone" to "", "deliverystatus" to (if (o?.status == 7) "3" else if (o?.status == 6) "1" else "0"),
            "expName" to (o?.expressCompany ?: ""), "expPhone" to "95338", "expSite" to "", "issign" to (if (o?.status == 7) "1" else "0"), "list" to steps,
            "logo" to "", "number" to (o?.expressNo ?: ""), "takeTime" to "", "type" to "SFEXPRESS", "updateTime" to now())
        if (o == null) fail("订单不存在", m("status" to "1", "msg" to "订单不存在", "result" to result))
        ok(m("status" to "0", "msg" to "ok", "result" to result))
    }

    r.user("api/user/listPackage") { q ->
        ok(m("coin" to q.user.coin, "packages" to q.store.coinPackages.map { m(*meta("2024-01-01 08:00:00"), "id" to it.id, "coin" to it.coin, "price" to it.price, "isDeleted" to false, "tails" to null) }))
    }
    r.user("api/user/recharge") { q ->
        val p = q.store.coinPackages.firstOrNull { it.id == q.need("packageId") } ?: fail("充值套餐不存在", m("id" to 0))
        ok(orderView(q.store.newOrder(q.user, "coin", p.id, "${p.coin.toInt()}学习币", p.price)).apply { put("coin", p.coin) }, "订单已创建")
    }
    r.user("api/user/payRechargeOrderWx") { q -> q.payOrder("coin", true) }
    r.user("api/user/payRechargeOrderAlipay") { q -> q.payOrder("coin", false) }
    r.open("api/vip/listPackage") { q ->
        ok(q.store.vipPackages.map { m(*meta("2024-01-01 08:00:00"), "id" to it.id, "month" to it.month, "price" to it.price, "recommend" to it.recommend, "isDeleted" to false, "tails" to null) })
    }
    r.user("api/vip/buyVip") { q ->
        val p = q.store.vipPackages.firstOrNull { it.id == q.need("packageId") } ?: fail("会员套餐不存在", m("id" to 0))
        ok(orderView(q.store.newOrder(q.user, "vip", p.id, "${p.month}个月会员", p.price)).apply { put("month", p.month) }, "订单已创建")
    }
    r.user("api/vip/payVipOrderWx") { q -> q.payOrder("vip", true) }
    r.user("api/vip/payVipOrderAlipay") { q -> q.payOrder("vip", false) }
    r.user("api/course/buyCourse") { q ->
        val s = q.store; val u = q.user
        val c = s.courses.firstOrNull { it.id == q.need("courseId") } ?: fail("课程不存在", m("id" to 0))
        if (s.bought(u, "course", c.id)) fail("您已购买该课程", m("id" to 0))
        val o = s.newOrder(u, "course", c.id, c.title, c.price)
        s.addresses.firstOrNull { it.id == q.int("addressId") && it.userId == u.id }?.let { o.address = it }
        if (c.free || c.price <= 0) { o.payType = 2; fulfil(s, o); return@user ok(orderView(o), "已加入我的课程") }
        ok(orderView(o), "订单已创建")
    }
    r.user("api/course/payCourseOrderWx") { q -> q.payOrder("course", true) }
    r.user("api/course/payCourseOrderAlipay") { q -> q.payOrder("course", false) }
}
