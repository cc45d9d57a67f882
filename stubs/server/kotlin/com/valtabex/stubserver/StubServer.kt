// Part of the test-only stand-in for the app's backend: HTTP plumbing, routing and the calls only tests use.
package com.valtabex.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.concurrent.Executors

class Refuse(message: String, val data: Any? = null, val code: Int = 9999, val extra: List<Any?> = emptyList()) : RuntimeException(message)
class Reply(val code: Int, val message: String, val data: Any?, val extra: List<Any?> = emptyList())
class Raw(val contentType: String, val bytes: ByteArray, val status: Int = 200)

fun ok(data: Any?, message: String = "操作成功") = Reply(1000, message, data)
fun ok2(data: Any?, data1: Any?, message: String = "操作成功") = Reply(1000, message, data, listOf(data1))
fun ok3(data: Any?, data1: Any?, data2: Any?, message: String = "操作成功") = Reply(1000, message, data, listOf(data1, data2))
fun fail(message: String, data: Any? = null): Nothing = throw Refuse(message, data)

class Req(val method: String, val path: String, val params: Map<String, List<String>>, val headers: Map<String, String>, val body: ByteArray, val server: StubServer) {
    var current: User? = null
    val user: User get() = current ?: throw Refuse("请先登录", null, 8007)
    val store get() = server.store
    fun str(name: String): String? = params[name]?.lastOrNull()
    fun text(name: String): String = str(name) ?: fail("缺少参数$name")
    fun int(name: String): Int? = str(name)?.trim()?.toDoubleOrNull()?.toInt()
    fun need(name: String): Int = int(name) ?: fail("缺少参数$name")
    fun double(name: String): Double? = str(name)?.trim()?.toDoubleOrNull()
    fun bool(name: String): Boolean = str(name)?.trim()?.lowercase().let { it == "true" || it == "1" }
    fun ints(name: String): List<Int> = (params[name] ?: params["$name[]"] ?: emptyList()).flatMap { it.split(",") }.mapNotNull { it.trim().toIntOrNull() }
    fun pageNo(): Int = maxOf(1, int("pageNo") ?: 1)
    fun json(): JsonObject = runCatching { JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject }.getOrNull() ?: fail("请求内容有误")
}

class Route(val auth: Boolean, val empty: Any?, val extra: List<Any?>, val handler: (Req) -> Any)

class Routes {
    val map = HashMap<String, Route>()
    val prefixes = LinkedHashMap<String, Route>()
    fun user(path: String, empty: Any? = null, extra: List<Any?> = emptyList(), h: (Req) -> Any) { map[path] = Route(true, empty, extra, h) }
    fun open(path: String, empty: Any? = null, extra: List<Any?> = emptyList(), h: (Req) -> Any) { map[path] = Route(false, empty, extra, h) }
    fun prefix(path: String, h: (Req) -> Any) { prefixes[path] = Route(false, null, emptyList(), h) }
    fun find(path: String) = map[path] ?: prefixes.entries.firstOrNull { path.startsWith(it.key) }?.value
}

class StubServer private constructor() {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String = "http://127.0.0.1:${http.address.port}/"
    var store: Store = Store.load(baseUrl)
        private set
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val routes = Routes()
    /** Every request line's path and query, in arrival order, for tests to see what travelled in the URL. */
    val requested: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        accountRoutes(routes)
        questionRoutes(routes)
        contentRoutes(routes)
        shopRoutes(routes)
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        http.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); ex.close() } }
    }

    companion object {
        fun start(): StubServer = StubServer().also { it.http.start() }
    }

    fun stop() {
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    /** Back to the seed data, as a new start would be (test-only: each test begins from it). */
    fun resetData() = synchronized(store) { store = Store.load(baseUrl) }

    fun latestSmsCode(mobile: String): String? = synchronized(store) { store.smsCodes.lastOrNull { it.mobile == mobile }?.code }

    fun markOrderPaid(orderNo: String) = synchronized(store) {
        val o = store.orders.firstOrNull { it.orderNo == orderNo || it.id.toString() == orderNo } ?: throw IllegalArgumentException("no order $orderNo")
        fulfil(store, o)
    }

    fun shipOrder(orderNo: String) = synchronized(store) {
        shipOrder(store, store.orders.firstOrNull { it.orderNo == orderNo || it.id.toString() == orderNo } ?: throw IllegalArgumentException("no order $orderNo"))
    }

    fun setVip(mobile: String, vip: Boolean) = synchronized(store) {
        val u = store.userByMobile(mobile) ?: throw IllegalArgumentException("no user $mobile")
        u.vipEnd = if (vip) LocalDateTime.now().plusYears(1).format(TIME) else ""
    }

    fun giveCoins(mobile: String, coins: Int) = synchronized(store) {
        val u = store.userByMobile(mobile) ?: throw IllegalArgumentException("no user $mobile")
        store.change(u, 1, coins.toDouble(), "系统赠送学习币", 11)
    }

    fun createUser(mobile: String, password: String): String = synchronized(store) {
        val u = store.userByMobile(mobile) ?: store.newUser(mobile, password)
        u.password = hash(password)
        store.login(u, "test", "test-$mobile", "android", System.currentTimeMillis().toString())
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val params = LinkedHashMap<String, MutableList<String>>()
        fun parse(q: String?) = q?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            val v = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
            params.getOrPut(k) { mutableListOf() }.add(v)
        }
        parse(ex.requestURI.rawQuery)
        requested.add(ex.requestURI.toString())
        val body = ex.requestBody.readBytes()
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true) parse(body.toString(Charsets.UTF_8))
        val req = Req(ex.requestMethod, path, params, headers, body, this)
        val result: Any = try {
            synchronized(store) { dispatch(req) }
        } catch (r: Refuse) {
            Reply(r.code, r.message ?: "操作失败", r.data, r.extra)
        } catch (e: Throwable) {
            e.printStackTrace()
            Reply(500, "服务器繁忙，请稍后再试", null)
        }
        when (result) {
            is Raw -> send(ex, result.status, result.contentType, result.bytes)
            is Reply -> {
                val m = linkedMapOf<String, Any?>("code" to result.code, "message" to result.message, "data" to result.data)
                result.extra.forEachIndexed { i, v -> m["data${i + 1}"] = v }
                send(ex, if (result.code == 404) 404 else 200, "application/json; charset=utf-8", gson.toJson(m).toByteArray())
            }
            else -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(mapOf("code" to 1000, "message" to "操作成功", "data" to result)).toByteArray())
        }
    }

    private fun dispatch(req: Req): Any {
        val token = listOf(req.str("token"), req.headers["token"], req.headers["authorization"]?.removePrefix("Bearer")?.trim()).firstOrNull { !it.isNullOrBlank() }
        req.current = store.userByToken(token)
        val route = routes.find(req.path) ?: return Reply(404, "接口不存在", null)
        if (route.auth && req.current == null) return Reply(8007, "请先登录", null)
        return try {
            route.handler(req)
        } catch (r: Refuse) {
            if (r.code == 8007) throw r
            Reply(r.code, r.message ?: "操作失败", r.data ?: route.empty ?: r.message, r.extra.ifEmpty { route.extra })
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(status, -1); ex.close(); return }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
