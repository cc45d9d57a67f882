/*
 * Builds the earnings screen: the balance and the agent or VIP status come from the cached
 * App.loginEntity, and buttons open the detail, upgrade and withdrawal screens. A pie chart breaks
 * down the reward. initChart sets up the chart's look first. A getReward request then runs in the
 * view model's coroutine scope, and its result goes to setData, which replaces the chart data and
 * redraws it.
 */
package com.valtabex.android.haotiku.ui.my.earnings

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient
import com.valtabex.android.haotiku.api.RewardEntity
import com.valtabex.android.haotiku.ui.my.MyViewModel
import com.valtabex.android.haotiku.ui.my.coin.ReturnsDetailsActivity
import com.valtabex.android.haotiku.ui.my.popularize.PopularizeUpgradeActivity
import com.valtabex.android.haotiku.ui.my.withdrawal.WithdrawalActivity
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import kotlinx.android.synthetic.main.activity_my_earnings.*
import com.valtabex.android.haotiku.api.requestFailed
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class MyEarningsActivity : BaseActivity() {
    /**
     * The factory builds this directly rather than through a ViewModelProvider tied to this
     * activity, so the activity's ViewModelStore does not hold it. Only its viewModelScope is
     * used, as the scope for the reward request.
     */
    private val viewModel: MyViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MyViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_earnings)
        //饼状图
        initChart()
        setStatusBarDarkMode()
        tv_earning_detail.setOnClickListener {
            startActivity<ReturnsDetailsActivity>("moneyType" to 2)
        }
        tv_to_up.setOnClickListener {
            startActivity<PopularizeUpgradeActivity>()
        }
        iv_withdraw.setOnClickListener {
            startActivity<WithdrawalActivity>()
        }
        iv_back.setOnClickListener { onBackPressed() }
        //带数据显示
        findViewById<TextView>(R.id.balance).text = App.loginEntity?.user?.balance.toString()
        // Agent is checked before VIP, so a user who is both sees the agent text. A missing login
        // entity falls through to the ordinary text.
        if (App.loginEntity?.user?.agent == true) {
            findViewById<TextView>(R.id.tv_to_up).text = "您当前为代理身份"
        } else if (App.loginEntity?.user?.vip == true) {
            findViewById<TextView>(R.id.tv_to_up).text = resources.getString(R.string.vip_daili)
        } else
            findViewById<TextView>(R.id.tv_to_up).text = resources.getString(R.string.putong_daili)

        // viewModelScope runs on the main dispatcher, so setData can touch the chart directly. The
        // requestFailed element passed to launch goes into the coroutine's context.
        viewModel.viewModelScope.launch(requestFailed) {
            val result = ApiServiceClient.apiService.getReward()
            setData(result.data)
        }
    }

    private fun initChart() {
        // Slices show their share of the total rather than raw amounts. For example, rewards of 30
        // and 10 display as 75% and 25%.
        chart.setUsePercentValues(true);
        chart.description.isEnabled = false
        chart.setExtraOffsets(5f, 10f, 5f, 5f);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.centerText = ""
        // This later call replaces the offsets set above, so the final extra offsets are 20, 0,
        // 20, 0.
        chart.setExtraOffsets(20f, 0f, 20f, 0f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0f);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.animateY(1400, Easing.EaseInOutQuad);
        val legend = chart.getLegend();
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.setDrawInside(false)
        // The legend is turned off, so the alignment settings above have no visible effect. Each
        // slice's entry label carries its name instead.
        legend.isEnabled = false
    }

    //饼状图
    fun setData(reward: RewardEntity) {

        // Each reward detail becomes one slice. Its value is the reward as a float, and its label
        // is the name plus the amount and 元. For example, name A with reward 12.5 gives the value
        // 12.5 and the label "A 12.5元".
        val entries = ArrayList<PieEntry>()

        // An empty detail list yields an empty data set, so no slices are drawn.
        for (i in 0 until reward.detail.size) {
            entries.add(
                PieEntry(
                    reward.detail[i].reward.toFloat(),
                    "${reward.detail[i].name} ${reward.detail[i].reward}元"
                )
            )
        }

        val dataSet = PieDataSet(entries, "Election Results");
        dataSet.sliceSpace = 3f;
        dataSet.selectionShift = 5f;

        // add a lot of colors
        val colors = ArrayList<Int>();
        // The chart reuses colors in order when there are more slices than the five material
        // colors plus holo blue.
        for (c in ColorTemplate.MATERIAL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.colors = colors
        dataSet.valueLinePart1OffsetPercentage = 80f;
        dataSet.valueLinePart1Length = 0.2f;
        dataSet.valueLinePart2Length = 0.4f;
        // Values are drawn outside their slices on two-part leader lines. The lengths above set
        // the shape of those lines.
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE;
        val data = PieData(dataSet);
        data.setValueFormatter(PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        chart.data = data;
        chart.setEntryLabelColor(Color.BLACK)
        // Clearing any highlight left from earlier data and invalidating redraws the chart with
        // the new entries.
        chart.highlightValues(null);
        chart.invalidate();
    }
}
