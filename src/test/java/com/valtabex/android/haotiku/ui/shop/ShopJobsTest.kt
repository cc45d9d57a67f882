/*
 * Drives the shop screens end to end under Robolectric against the stub server reached through
 * Backend.server, whose store each test edits directly to seed categories, orders and addresses,
 * and reads back to check what the app sent. Every test starts after Backend.reset() with an empty
 * city, acts on real views found by id or by shown text, and waits with Backend.idleUntil for
 * changes that arrive over the network. Every store access sits in synchronized(server.store),
 * because the server works on the same store while answering the app. The helpers at the bottom
 * log a user in, open the shop tab, seed orders and filter the store per user.
 */
package com.valtabex.android.haotiku.ui.shop

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ScreenSteps.addAddress
import com.valtabex.android.haotiku.ScreenSteps.first
import com.valtabex.android.haotiku.ScreenSteps.next
import com.valtabex.android.haotiku.ScreenSteps.nextIntent
import com.valtabex.android.haotiku.ScreenSteps.open
import com.valtabex.android.haotiku.ScreenSteps.row
import com.valtabex.android.haotiku.ScreenSteps.seen
import com.valtabex.android.haotiku.ScreenSteps.shows
import com.valtabex.android.haotiku.ScreenSteps.textIn
import com.valtabex.android.haotiku.ui.MainActivity
import com.valtabex.android.haotiku.ui.my.address.MyAddressActivity
import com.valtabex.android.haotiku.ui.my.address.NewAddressActivity
import com.valtabex.android.haotiku.ui.shop.detail.ShopDetailsActivity
import com.valtabex.android.haotiku.ui.shop.hot.HotSaleActivity
import com.valtabex.android.haotiku.ui.shop.hot.SearchShopActivity
import com.valtabex.android.haotiku.ui.shop.order.ApplyReturnActivity
import com.valtabex.android.haotiku.ui.shop.order.ReturnApplyDetailActivity
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderActivity
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderDetailsActivity
import com.valtabex.android.haotiku.ui.shop.order.ShopOrderFragment
import com.valtabex.android.haotiku.ui.shop.pay.ShopPayActivity
import com.valtabex.android.haotiku.visibleTexts
import com.valtabex.stubserver.Category
import com.valtabex.stubserver.Order
import com.valtabex.stubserver.newOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 70 to 78: the shop, orders, refunds and delivery addresses. */
@RunWith(RobolectricTestRunner::class)
class ShopJobsTest {

    /**
     * Read through Backend on every use instead of being captured once, so no test keeps a server
     * reference from before setUp's reset.
     */
    private val server get() = Backend.server

    /**
     * CITY_NAME is static, so it is cleared here as well as in job70's finally, keeping a located
     * city from reaching the next test.
     */
    @Before
    fun setUp() {
        Backend.reset()
        Constant.CITY_NAME = ""
    }

    /**
     * The category tabs follow the located city. With 青岛市 the category bound to 临沂市 stays hidden.
     * A location success event with CITY_NAME set to 临沂市 makes the shop reload and show it,
     * without doubling the shared tabs.
     */
    @Test
    fun job70ShopByCategoryReloadsForTheLocatedCity() {
        Constant.CITY_NAME = "青岛市"
        // This category is bound to 临沂市 and exists in the shared store only for this test; the
        // finally block removes it.
        val local = Category(1999, "临沂专区", 0, "临沂市")
        synchronized(server.store) { server.store.mallCategories.add(local) }
        try {
            val shop = shopTab("13900007001")
            // The book list loads over the network, so the test waits for a title instead of
            // checking at once.
            assertTrue(Backend.idleUntil { visibleTexts(shop).any { it.contains("会计基础（2024版）") } })
            // The category pages are the shop tab's own, not the main screen's.
            assertTrue(FragmentManager.findFragment<ShopFragment>(shop).childFragmentManager.fragments.any { it is ShopClassFragment })
            assertTrue(visibleTexts(shop).containsAll(listOf("教材", "真题试卷", "电子书")))
            // While the city is 青岛市, the category bound to another city must not be listed.
            assertFalse(visibleTexts(shop).contains("临沂专区"))

            Constant.CITY_NAME = "临沂市"
            // The location event makes the shop fetch its categories again for the new CITY_NAME.
            postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
            assertTrue(Backend.idleUntil { visibleTexts(shop).contains("临沂专区") })
            // There is exactly one 教材 tab, so the reload replaced the tabs instead of appending a
            // second set.
            assertEquals(1, visibleTexts(shop).count { it == "教材" })
            // Each tab's page is its own category's: 临沂专区 (first) has no books, 教材 lists its own.
            val pager = shop.findViewById<ViewPager>(R.id.viewPager)
            // The new city's category comes first and has no books, so its page shows the empty
            // text. page() picks the child laid out at currentItem × width: with a 1080 px pager,
            // page 2 is the child whose left is 2160.
            assertTrue(Backend.idleUntil { textIn(page(pager), "暂无数据") != null })
            (textIn(shop, "教材", exact = true)!!.parent as View).performClick()
            // The tab label's parent is the clickable tab; after tapping it, the now-current page
            // lists that category's own book.
            assertTrue(Backend.idleUntil { textIn(page(pager), "会计基础（2024版）") != null })

            nextIntent(null)
            assertTrue(Backend.idleUntil { textIn(shop, "会计基础（2024版）") != null })
            // row() climbs from the title to its list item, and tapping the item opens the book's
            // detail screen.
            row(textIn(shop, "会计基础（2024版）")!!).performClick()
            val intent = nextIntent(ShopDetailsActivity::class.java)
            // The detail screen receives book id 2001 and the name of the category it was opened
            // from.
            assertEquals(2001, intent.getIntExtra("id", 0))
            assertEquals("教材", intent.getStringExtra("goodsClass"))
        } finally {
            // The static city and the shared store are both restored even when an assertion fails,
            // so later tests see only the seeded categories.
            Constant.CITY_NAME = ""
            synchronized(server.store) { server.store.mallCategories.remove(local) }
        }
    }

    /**
     * A keyword search narrows the default list to matching books, and the e-book switch then
     * keeps only the electronic match.
     */
    @Test
    fun job71SearchBooksByKeywordAndKind() {
        shopTab("13900007101").findViewById<View>(R.id.searchLayout).performClick()
        val search = next(SearchShopActivity::class.java)
        assertTrue(shows(search, "历年真题汇编"))
        val edit = search.findViewById<EditText>(R.id.edt_input_content)
        edit.setText("会计")
        // The search runs on the keyboard's search action, as pressing the search key would send
        // it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Both conditions are awaited together (the unrelated default title gone and the paper
        // book present), so the checks below see the finished result list.
        assertTrue(Backend.idleUntil { !seen(search, "历年真题汇编") && seen(search, "会计基础（2024版）") })
        assertTrue(seen(search, "会计基础电子讲义"))
        search.findViewById<View>(R.id.btn_elc_book).performClick()
        assertTrue(Backend.idleUntil { !seen(search, "会计基础（2024版）") && seen(search, "会计基础电子讲义") })
    }

    /**
     * On a book's detail, the spec dialog replaces the price with the picked spec's price and the
     * plus button raises the count. Buy then passes the item id, count, price, spec name and
     * category to the pay screen.
     */
    @Test
    fun job72BookDetailSpecQuantityAndShare() {
        val detail = open(ShopDetailsActivity::class.java, "id" to 2001, "goodsClass" to "教材")
        assertTrue(shows(detail, "会计基础（2024版）"))
        assertTrue(visibleTexts(detail.window.decorView).containsAll(listOf("59.0", "纸质书", "热销")))
        // The pay button opens the spec dialog instead of paying, which is why the spec row can be
        // found next.
        detail.findViewById<View>(R.id.pay).performClick()
        assertTrue(shows(detail, "精装版"))
        row(textIn(detail.window.decorView, "精装版")!!).performClick()
        // Picking 精装版 shows that spec's own price, 79.0, in place of the book's 59.0.
        assertEquals("79.0", detail.findViewById<TextView>(R.id.price_dialog).text.toString())
        detail.findViewById<View>(R.id.classPlus).performClick()
        assertEquals("2", detail.findViewById<TextView>(R.id.classNum).text.toString())
        detail.findViewById<View>(R.id.buy).performClick()
        val pay = nextIntent(ShopPayActivity::class.java)
        // id carries the chosen spec item's id, 2102, not the book id 2001.
        assertEquals(2102, pay.getIntExtra("id", 0))
        assertEquals(2, pay.getIntExtra("num", 0))
        assertEquals("79.0", pay.getStringExtra("price"))
        assertEquals("精装版", pay.getStringExtra("typeName"))
        assertEquals("教材", pay.getStringExtra("goodsClassName"))

        // After loading, share opens a sheet with a cancel entry.
        detail.findViewById<View>(R.id.shareLayout).performClick()
        assertTrue(shows(detail, "取消"))
    }

    /**
     * The count is kept between 1 and the chosen spec's stock, and it is clamped down when the
     * spec changes.
     */
    @Test
    fun job72PaperBookQuantityStaysWithinStock() {
        val detail = open(ShopDetailsActivity::class.java, "id" to 2003, "goodsClass" to "真题试卷")
        assertTrue(shows(detail, "历年真题汇编"))
        detail.findViewById<View>(R.id.pay).performClick()
        // At a count of 1, minus shows a toast and leaves the count at 1.
        detail.findViewById<View>(R.id.classMinus).performClick()
        assertEquals("数量最少为1", ShadowToast.getTextOfLatestToast())
        // Four taps take the count from 1 to 5. The fifth tap meets this item's cap, so the count
        // stays at 5 and the limit toast shows.
        repeat(5) { detail.findViewById<View>(R.id.classPlus).performClick() }
        assertEquals("5", detail.findViewById<TextView>(R.id.classNum).text.toString())
        assertEquals("已达到最大数量", ShadowToast.getTextOfLatestToast())

        // 24 of 平装版 (stock 100), then 精装版 (stock 20): the quantity drops to 20.
        val two = open(ShopDetailsActivity::class.java, "id" to 2001, "goodsClass" to "教材")
        assertTrue(shows(two, "会计基础（2024版）"))
        two.findViewById<View>(R.id.pay).performClick()
        assertTrue(shows(two, "精装版"))
        repeat(23) { two.findViewById<View>(R.id.classPlus).performClick() }
        row(textIn(two.window.decorView, "精装版")!!).performClick()
        assertEquals("20", two.findViewById<TextView>(R.id.classNum).text.toString())
        two.findViewById<View>(R.id.buy).performClick()
        // The pay screen gets the clamped count of 20, not the 24 chosen before the switch.
        assertEquals(20, nextIntent(ShopPayActivity::class.java).getIntExtra("num", 0))
    }

    /**
     * With the backend offline, the logistics button and the share button must each end in the
     * network-failure toast instead of crashing. A share whose data never arrived must open no
     * sheet.
     */
    @Test
    fun job72And74OfflineShareTapAndLogisticsDoNotCrash() {
        login("13900007403")
        // The order is marked paid and then shipped, so its row offers the logistics action.
        val shipped = order("13900007403", 2104).also { server.markOrderPaid(it.orderNo); server.shipOrder(it.orderNo) }
        val orders = Robolectric.buildActivity(ShopOrderActivity::class.java).setup().get()
        assertTrue(Backend.idleUntil { textIn(tab(orders, 0), shipped.orderNo) != null })
        // The order list has already loaded, so only the logistics request meets the offline
        // backend.
        Backend.offline()
        row(textIn(tab(orders, 0), shipped.orderNo)!!).findViewById<View>(R.id.look_logistics).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })

        // Cleared so the wait below only accepts a toast raised by the share tap, not the one left
        // by the logistics tap.
        ShadowToast.reset()
        val detail = open(ShopDetailsActivity::class.java, "id" to 2001, "goodsClass" to "教材")
        detail.findViewById<View>(R.id.shareLayout).performClick()
        assertTrue(Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" })
        // A second tap still has no share data, so no sheet with a cancel entry appears.
        detail.findViewById<View>(R.id.shareLayout).performClick()
        assertFalse(seen(detail, "取消"))
    }

    /**
     * The pay screen opens with the default address, and a picked address replaces it. Paying
     * creates an unpaid mall order tied to the picked address, which the order list then shows
     * under 待付款.
     */
    @Test
    fun job73PlaceOrderWithPickedAddressAndItStaysUnpaid() {
        login("13900007301")
        // The first address is passed 1 and is the one shown on opening. The second, passed 0, is
        // the one picked later.
        addAddress("13900007301", "香港中路1号", 1)
        val other = addAddress("13900007301", "人民路8号", 0)
        val pay = open(ShopPayActivity::class.java, "goodId" to 2001, "goodsClassName" to "教材", "goodName" to "会计基础（2024版）",
            "thumbPic" to server.baseUrl + "static/book2001.png", "price" to "79.0", "typeName" to "精装版", "id" to 2102, "num" to 2)
        assertTrue(shows(pay, "香港中路1号"))
        // The total is price times count: 79.0 × 2 = 158.0.
        assertEquals("158.0", pay.findViewById<TextView>(R.id.total_money).text.toString())

        pay.findViewById<View>(R.id.addressLayout).performClick()
        // The intent started by the address tap is kept, because the picker's result below must be
        // matched to this request.
        val request = nextIntent(MyAddressActivity::class.java)
        val picker = Robolectric.buildActivity(MyAddressActivity::class.java, request).setup().get()
        assertTrue(shows(picker, "人民路8号"))
        row(textIn(picker.window.decorView, "人民路8号")!!).performClick()
        // The picker finishes with result code 101 for a picked address. Robolectric does not pass
        // results between separately built activities, so the pay screen receives the result by
        // hand.
        assertEquals(101, shadowOf(picker).resultCode)
        shadowOf(pay).receiveResult(request, 101, shadowOf(picker).resultIntent)
        assertEquals("山东省青岛市市南区人民路8号", pay.findViewById<TextView>(R.id.tv_address).text.toString())

        pay.findViewById<View>(R.id.pay).performClick()
        assertTrue(Backend.idleUntil { mallOrders("13900007301").isNotEmpty() })
        val order = mallOrders("13900007301").single()
        // The order holds spec 2102, count 2, status 1 (unpaid) and the picked address rather than
        // the default one.
        assertEquals(listOf(2102, 2, 1, other.id), listOf(order.refId, order.count, order.status, order.address?.id))

        val orders = Robolectric.buildActivity(ShopOrderActivity::class.java).setup().get()
        assertTrue(shows(orders, "待付款"))
        assertTrue(seen(orders, order.orderNo))
    }

    /**
     * With no address at all, paying is refused with a toast and no order reaches the store.
     */
    @Test
    fun job73PayWithoutAddressIsRefused() {
        login("13900007302")
        val pay = open(ShopPayActivity::class.java, "goodId" to 2002, "goodsClassName" to "教材", "goodName" to "财经法规与职业道德",
            "thumbPic" to "", "price" to "49.0", "typeName" to "标准版", "id" to 2103, "num" to 1)
        assertTrue(shows(pay, "财经法规与职业道德"))
        // Lets the screen's opening requests settle, so the tap is judged against a finished load
        // that found no address.
        Backend.idleUntil(1000) { false }
        pay.findViewById<View>(R.id.pay).performClick()
        assertEquals("请先选择您的地址", ShadowToast.getTextOfLatestToast())
        // Gives any order request the tap might have sent time to reach the store before the test
        // checks that none exists.
        Backend.idleUntil(1000) { false }
        assertTrue(mallOrders("13900007302").isEmpty())
    }

    /**
     * The all tab (type 0) lists each order state with its own actions, and type 1 lists paid
     * orders only. The test then confirms receipt, cancels and deletes orders, and checks that a
     * reused row shows the buttons of its new order. h1500dp makes the screen tall enough for all
     * three rows to be laid out at once.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    fun job74OrderListByStatusAndItsActions() {
        login("13900007401")
        // There are three orders in three states: new, marked paid, and marked paid then shipped.
        val unpaid = order("13900007401", 2103)
        val paid = order("13900007401", 2101).also { server.markOrderPaid(it.orderNo) }
        val shipped = order("13900007401", 2104).also { server.markOrderPaid(it.orderNo); server.shipOrder(it.orderNo) }
        val orders = Robolectric.buildActivity(ShopOrderActivity::class.java).setup().get()
        val all = tab(orders, 0)
        assertTrue(Backend.idleUntil { listOf("待付款", "待发货", "待收货").all { s -> visibleTexts(all).contains(s) } })
        // Selecting page 1 brings up that tab's fragment, which shows the paid order and not the
        // unpaid one.
        orders.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Backend.idleUntil { visibleTexts(tab(orders, 1)).any { it.contains(paid.orderNo) } })
        assertFalse(visibleTexts(tab(orders, 1)).any { it.contains(unpaid.orderNo) })

        // Logistics for the shipped order shows its tracking text in a dialog.
        row(textIn(all, shipped.orderNo)!!).findViewById<View>(R.id.look_logistics).performClick()
        assertTrue(shows(orders, "快件已从发货仓揽收"))
        row(textIn(all, shipped.orderNo)!!).findViewById<View>(R.id.confirm_goods).performClick()
        assertTrue(shows(orders, "您确认货已经收到了吗？"))
        textIn(orders.window.decorView, "确认", exact = true)!!.performClick()
        // After a confirmed receipt, the store holds status 7 on the same order object.
        assertTrue(Backend.idleUntil { shipped.status == 7 })

        // Waits for the list to reload after the receipt before touching the unpaid row.
        assertTrue(Backend.idleUntil { textIn(all, unpaid.orderNo) != null })
        row(textIn(all, unpaid.orderNo)!!).findViewById<View>(R.id.cancel_order).performClick()
        yes()
        // Cancelling sets status 4, after which that row offers delete.
        assertTrue(Backend.idleUntil { unpaid.status == 4 })
        assertTrue(Backend.idleUntil { textIn(all, unpaid.orderNo)?.let { row(it).findViewById<View>(R.id.delete_order).visibility == View.VISIBLE } == true })
        val later = order("13900007401", 2103) // placed meanwhile: the reload lists it first, on the finished order's row
        row(textIn(all, unpaid.orderNo)!!).findViewById<View>(R.id.delete_order).performClick()
        yes()
        // Delete sets the store's deleted flag and drops the row, and the order placed meanwhile
        // is now listed.
        assertTrue(Backend.idleUntil { unpaid.deleted && textIn(all, unpaid.orderNo) == null && textIn(all, later.orderNo) != null })
        val unpaidRow = visibleTexts(row(textIn(all, later.orderNo)!!))
        // The new order's buttons come from its own unpaid state; none are carried over from the
        // finished order that used the row before.
        assertTrue("取消订单" in unpaidRow && "删除订单" !in unpaidRow)
    }

    /**
     * A shipped order's detail shows the courier and express number and copies the remark to the
     * clipboard. On a confirmed receipt it sets status 7 and finishes with result 1001.
     */
    @Test
    fun job75OrderDetailConfirmsReceipt() {
        login("13900007501")
        val shipped = order("13900007501", 2101).also { it.remark = "工作日送货"; server.markOrderPaid(it.orderNo); server.shipOrder(it.orderNo) }
        val detail = open(ShopOrderDetailsActivity::class.java, "id" to shipped.id, "state" to 2)
        assertTrue(shows(detail, shipped.expressNo))
        assertTrue(visibleTexts(detail.window.decorView).containsAll(listOf("会计基础（2024版）", "顺丰速运", "纸质书", shipped.orderNo)))
        // The copy button puts the remark set on the order above into the clipboard's first item.
        detail.findViewById<View>(R.id.copy).performClick()
        val clip = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("工作日送货", clip.primaryClip!!.getItemAt(0).text.toString())

        detail.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(shows(detail, "您确认货已经收到了吗？"))
        textIn(detail.window.decorView, "确认", exact = true)!!.performClick()
        assertTrue(Backend.idleUntil { detail.isFinishing })
        assertEquals(7, shipped.status)
        assertEquals(1001, shadowOf(detail).resultCode)
    }

    /**
     * A refund on a paid order needs a reason. Once it is applied, the order has status 3 with the
     * reason and description stored, and withdrawing the refund leaves status 2 with refundStatus
     * -1.
     */
    @Test
    fun job76ApplyForRefundThenWithdrawIt() {
        login("13900007601")
        val paid = order("13900007601", 2101).also { server.markOrderPaid(it.orderNo) }
        // The amount arrives as the string form of the order total, 59.0, and is shown unchanged.
        val apply = open(ApplyReturnActivity::class.java, "id" to paid.id, "money" to paid.totalAmount.toString())
        assertEquals("59.0", apply.findViewById<TextView>(R.id.tv_return_money).text.toString())
        apply.findViewById<View>(R.id.stv_apply_return).performClick()
        // Applying before a reason is picked is refused with a toast.
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast())

        // The reason field becomes tappable only once the reasons have loaded, so the test waits
        // for its click listener.
        assertTrue(Backend.idleUntil { apply.findViewById<View>(R.id.tv_return_reason).hasOnClickListeners() })
        apply.findViewById<View>(R.id.tv_return_reason).performClick()
        assertTrue(shows(apply, "发错货"))
        textIn(apply.window.decorView, "发错货")!!.performClick()
        apply.findViewById<EditText>(R.id.edt_input_desc).setText("收到的是精装版")
        apply.findViewById<View>(R.id.stv_apply_return).performClick()
        assertTrue(Backend.idleUntil { apply.isFinishing })
        assertEquals(listOf<Any>(3, "发错货", "收到的是精装版"), listOf(paid.status, paid.refundReason, paid.refundRemark))
        assertEquals(1001, shadowOf(apply).resultCode)

        // The refund detail is opened with the values the store now holds for the order.
        val refund = open(ReturnApplyDetailActivity::class.java, "money" to "59.0", "reason" to paid.refundReason, "desc" to paid.refundRemark,
            "number" to paid.orderNo, "applyTime" to paid.refundApplyTime, "refundStatus" to paid.refundStatus, "id" to paid.id)
        assertTrue(visibleTexts(refund.window.decorView).containsAll(listOf("退款审核中", "发错货", "收到的是精装版", paid.orderNo)))
        refund.findViewById<View>(R.id.stv_no_apply).performClick()
        assertTrue(Backend.idleUntil { refund.isFinishing })
        assertEquals(listOf(2, -1), listOf(paid.status, paid.refundStatus))
    }

    /**
     * Adds, edits and deletes an address through the list screen and the form screen, checking the
     * store after each step.
     */
    @Test
    fun job77AddEditAndDeleteADeliveryAddress() {
        login("13900007701")
        val list = Robolectric.buildActivity(MyAddressActivity::class.java).setup().get()
        list.findViewById<View>(R.id.rightText).performClick()
        val request = nextIntent(NewAddressActivity::class.java)
        val add = Robolectric.buildActivity(NewAddressActivity::class.java, request).setup().get()
        // The region picker needs its province list loaded before it can open.
        assertTrue(Backend.idleUntil { add.options1Items.isNotEmpty() })
        add.findViewById<EditText>(R.id.nameEdit).setText("王五")
        add.findViewById<EditText>(R.id.phoneEdit).setText("13800000077")
        add.findViewById<View>(R.id.address).performClick()
        // Confirming the picker's default choice fills the region field; the test only needs that
        // field to be non-blank.
        textIn(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        val region = add.findViewById<TextView>(R.id.address).text.toString()
        assertTrue(region.isNotBlank())
        add.findViewById<EditText>(R.id.detailsAddress).setText("人民路8号")
        // first() finds the SwitchCompat inside the default row and turns it on, which the store
        // keeps as defaultStatus 1.
        first(add.findViewById(R.id.isDefault), SwitchCompat::class.java)!!.performClick()
        add.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { add.isFinishing })
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val saved = addresses("13900007701").single()
        assertEquals(listOf("王五", "13800000077", "人民路8号", 1), listOf(saved.name, saved.phoneNumber, saved.detailAddress, saved.defaultStatus))
        // The region field shows province, city and district joined by single spaces, in the same
        // order the store keeps them.
        assertEquals(region, "${saved.province} ${saved.city} ${saved.region}")
        // The list reloads when the form reports RESULT_OK, and here the result is delivered by
        // hand.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(shows(list, "人民路8号"))

        row(textIn(list.window.decorView, "人民路8号")!!).findViewById<View>(R.id.address_modify).performClick()
        val editRequest = nextIntent(NewAddressActivity::class.java)
        val edit = Robolectric.buildActivity(NewAddressActivity::class.java, editRequest).setup().get()
        assertEquals("王五", edit.findViewById<EditText>(R.id.nameEdit).text.toString())
        edit.findViewById<EditText>(R.id.nameEdit).setText("赵六")
        edit.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { edit.isFinishing })
        // Editing updates the same entry: there is still one address, with the same id and the new
        // name.
        assertEquals(listOf(saved.id to "赵六"), addresses("13900007701").map { it.id to it.name })
        shadowOf(list).receiveResult(editRequest, Activity.RESULT_OK, null)
        assertTrue(shows(list, "赵六"))

        row(textIn(list.window.decorView, "赵六")!!).findViewById<View>(R.id.address_modify).performClick()
        // next() builds the form from the intent the modify tap started; its delete button asks
        // for confirmation before removing the address.
        val delete = next(NewAddressActivity::class.java)
        delete.findViewById<View>(R.id.tv_delete_address).performClick()
        yes()
        assertTrue(Backend.idleUntil { addresses("13900007701").isEmpty() })
    }

    /**
     * The form checks the phone before the name. A malformed phone is reported first; with a valid
     * phone, the missing name is reported. Nothing is saved and the form stays open.
     */
    @Test
    fun job77AddressFormChecksPhoneThenName() {
        login("13900007702")
        val add = Robolectric.buildActivity(NewAddressActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.phoneEdit).setText("1234")
        add.findViewById<View>(R.id.rightText).performClick()
        assertEquals("请填写正确电话号码", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.phoneEdit).setText("13800000078")
        // Separates the two save taps in time.
        Backend.idleUntil(600) { false }
        add.findViewById<View>(R.id.rightText).performClick()
        assertEquals("请填写联系人姓名", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertTrue(addresses("13900007702").isEmpty())
    }

    /**
     * The hot-sale list shows one row for each entry of App.imgList.
     */
    @Test
    fun job78HotSaleList() {
        val hot = Robolectric.buildActivity(HotSaleActivity::class.java).setup().get()
        assertEquals("热卖推荐", hot.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals(App.imgList.size, hot.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    // ---- helpers ----

    /** The user [mobile] with a session, as the login screen leaves it. */
    private fun login(mobile: String) {
        Constant.TOKEN = Backend.savedLogin(mobile)
        Constant.IS_LOGIN = true
    }

    /** The shop tab of the app started by the user [mobile], shown the way a tap on "商城" shows it. */
    private fun shopTab(mobile: String): View {
        Backend.savedLogin(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab bar is the second child of content_layout's parent, and within its first group,
        // child 1 is the tab tapped here.
        val tabs = (main.findViewById<View>(R.id.content_layout).parent as ViewGroup).getChildAt(1) as ViewGroup
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        nextIntent(null)
        // Returns the ShopFragment's own view, so text searches stay inside the shop tab.
        return main.supportFragmentManager.fragments.first { it is ShopFragment }.requireView()
    }

    /** The page [pager] shows (a tab tap scrolls to it smoothly, which Robolectric does not draw). */
    private fun page(pager: ViewPager): View = (0 until pager.childCount).map(pager::getChildAt).first { it.left == pager.currentItem * pager.width }

    /**
     * Creates a mall order at the spec item's price, named after the book that holds the item. The
     * order gets the user's first stored address, or null when the user has none. The returned
     * object is the store's own order, so tests read later status changes straight from it.
     */
    private fun order(mobile: String, itemId: Int): Order = synchronized(server.store) {
        val s = server.store
        // first throws when no book holds the item, so itemId must be one of the seeded spec ids.
        val book = s.books.first { b -> b.items.any { it.id == itemId } }
        val item = book.items.first { it.id == itemId }
        s.newOrder(s.userByMobile(mobile)!!, "mall", itemId, book.name, item.price).also {
            it.address = s.addresses.firstOrNull { a -> a.userId == it.userId }
        }
    }

    /**
     * Returns the user's addresses as the store holds them; the !! fails the test if no user has
     * this mobile.
     */
    private fun addresses(mobile: String) = synchronized(server.store) {
        server.store.addresses.filter { it.userId == server.store.userByMobile(mobile)!!.id }
    }

    /**
     * Keeps only orders of kind mall, so the same user's course orders are left out.
     */
    private fun mallOrders(mobile: String) = synchronized(server.store) {
        server.store.orders.filter { it.kind == "mall" && it.userId == server.store.userByMobile(mobile)!!.id }
    }

    /**
     * Returns the order-list page whose type argument matches: 0 is the all tab and 1 is the tab
     * that lists paid orders.
     */
    private fun tab(orders: ShopOrderActivity, type: Int): View = orders.supportFragmentManager.fragments
        .first { it is ShopOrderFragment && it.requireArguments().getInt("type") == type }.requireView()

    /**
     * Accepts the most recent dialog through its positive button, as the cancel, delete and
     * address-removal prompts need.
     */
    private fun yes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
