/*
 * Shows the daily check-in screen, with a calendar that marks check-in days, a streak count,
 * progress toward a 21-day reward and a check-in button. onCreate fills the screen through init
 * and then wires up the button. A successful check-in updates the cached login user, runs init
 * again to redraw everything and posts a refresh event. Network calls run in the view model's
 * coroutine scope with the shared requestFailed handler.
 */
package com.valtabex.android.haotiku.ui.test.sign

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_sign.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class SignActivity : BaseActionBarActivity(),CalendarView.OnMonthChangeListener {
    val viewModel: SignViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(SignViewModel::class.java)
    } // 请求数据的ViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        setActionBarTitle("每日签到")
        init()

        calendarView.setOnMonthChangeListener(this)
        var lastClick = 0L
        sign.setOnClickListener {
            // ignore clicks that come less than 500 ms after the previous one
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            // The timestamp is updated before the check, so rapid taps keep resetting the 500 ms
            // window and every tap inside it is dropped.
            if (interval < 500) return@setOnClickListener
            viewModel.viewModelScope.launch(requestFailed) {
                val entity = ApiServiceClient.apiService.sign()
                toast(entity.message)
                // Only code 1000 counts as success. Otherwise the server message is just toasted.
                // On success the user is replaced with the returned one and punch is set to true,
                // so init shows the button as already checked in.
                if (entity.code == 1000){
                    App.loginEntity?.user = entity.data
                    App.loginEntity?.user?.punch = true
                    init()
                    postEvent(EventMessage.EventState.INFO_REFRESH, "")
                }
            }
        }
    }
    fun init() {
        val curYear = calendarView.getCurYear()
        val curMonth = calendarView.getCurMonth()
        yearMonth.text="${curYear}年${curMonth}月"
        var map = HashMap<String, Calendar>()
        viewModel.viewModelScope.launch(requestFailed) {
            val data = ApiServiceClient.apiService.getSignData().data
            punchNum.text = "${data.user.punchNum}天"
            // Remaining days is 21 minus the streak. For example, a 5-day streak gives 16, and a
            // streak over 21 gives a negative number.
            hint.text = "您已经连续签到${data.user.punchNum}天啦还差${21-data.user.punchNum}天就能领取学习币"
            signDay.text = (21-data.user.punchNum).toString()
            // Each day adds five progress units, so a 20-day streak gives 100.
            seekBar.progress = data.user.punchNum * 5
            if (App.loginEntity?.user?.punch==true){
                sign.text = "已签到"
                sign.textColor = resources.getColor(R.color.white)
                sign.shapeBuilder?.setShapeSolidColor(resources.getColor(R.color.color_dc))?.into(sign)

            }

            data.punchs.forEach {
                // The second dash-separated field is read as the day of the month. Each mark goes
                // into the calendar's current year and month.
                val dayParts = it.day.split("-")
                loge("签到天数"+dayParts[1])
                // Keys come from Calendar.toString(), so a day that appears twice ends up as one
                // entry.
                map[getSchemeCalendar(
                    curYear, curMonth, dayParts[1].toInt(), resources.getColor(
                        R.color.blue),"签到").toString()] =
                    getSchemeCalendar(curYear, curMonth, dayParts[1].toInt(), resources.getColor(R.color.blue),"签到")

            }
            calendarView.setSchemeDate(map)
        }
    }
    fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color //如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }


    /**
     * Only the header text follows the shown month. The marks are not reloaded.
     */
    override fun onMonthChange(year: Int, month: Int) {
        yearMonth.text="${year}年${month}月"
    }
}
