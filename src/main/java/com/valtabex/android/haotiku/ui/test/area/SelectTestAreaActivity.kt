/*
 * Lets the user pick an exam region, either by tapping the city found by location lookup or by
 * choosing a province and then one of its cities from two lists. The area tree comes from
 * AreaViewModel.getAllArea. The chosen province and city live in two fields that both adapters
 * read while binding, so each click sets a field and then repaints the list. Saving writes the
 * city name to the local cache and sends it through saveUserCity. The name is also copied into
 * App.TEST_AREA_NAME and the logged-in user, and back navigation stays blocked while
 * App.TEST_AREA_NAME is blank.
 */
package com.valtabex.android.haotiku.ui.test.area

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.localCache
import com.valtabex.android.common.loading
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.AreaEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class SelectTestAreaActivity : BaseActionBarActivity() {
    private var selectedProvince: AreaEntity? = null
    private var selectedCity: AreaEntity? = null

    private val provinceList = mutableListOf<String>("山东", "北京", "上海")
    private val cityList = mutableListOf<String>("青岛", "烟台", "临沂")
    private val provinceAdapter by lazy { ProvinceAdapter() }
    private val cityAdapter by lazy { CityAdapter() }
    /**
     * Built straight from the factory rather than through a ViewModelProvider store, so each
     * activity instance gets its own AreaViewModel.
     */
    val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            AreaViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_test_area)
        setActionBarTitle("选择报考地区")
        // The located city may be null, which leaves the label empty; the click listener below
        // treats empty text as not yet located.
        location {
            val locationCityName = findViewById<TextView>(R.id.locationCityName)
            locationCityName.setText(it?.city)
        }
        // Save the located city directly, or retry locating if none is known yet
        findViewById<LinearLayout>(R.id.locationCityLayout).setOnClickListener {
            val locationCityName = findViewById<TextView>(R.id.locationCityName)
            var cityName = locationCityName.text
            if (!cityName.isNullOrBlank()) {
                localCache(this, "test_area", findViewById<TextView>(R.id.locationCityName).text.toString())
                viewModel.saveUserCity(findViewById<TextView>(R.id.locationCityName).text.toString()) {
                    toast(it.message)
                }
                // Cache and App fields are set and the screen closes without waiting for the
                // saveUserCity result, unlike saveCityName.
                App.TEST_AREA_NAME=findViewById<TextView>(R.id.locationCityName).text.toString()
                App.loginEntity?.user?.cityName=findViewById<TextView>(R.id.locationCityName).text.toString()
                finish()
            } else {
                location {
                    val locationCityName = findViewById<TextView>(R.id.locationCityName)
                    locationCityName.setText(it?.city)
                }
            }
        }
        setConfirmButtonOnClickListener("保存") {
            // Only the city is checked; selectedCity stays null when the chosen province has no
            // children.
            if (selectedCity?.name.isNullOrBlank()) {
                toast("请选择城市")
            } else {
                saveCityName()
            }
        }
        initProvinceAdapter()
        initCityAdapter()
        // The loading overlay stays up until the area callback runs.
        loading(this, true)
        viewModel.getAllArea {
            loading(this, false)
            provinceAdapter.setNewInstance(it!!.toMutableList())
            if (it.isNotEmpty()) {
                // Preselects the first province and its first city, so Save works without any tap
                // when the data is non-empty; with an empty result both stay null and Save shows
                // the prompt.
                selectedProvince = it[0]
                cityAdapter.setNewInstance(it[0].children.toMutableList())
                if (it[0].children.isNotEmpty()) {
                    selectedCity = it[0].children[0]
                }
            }

        }


    }

    /**
     * The cache is written before the server replies. The App fields, the INFO_REFRESH event and
     * finish happen only on result code 1000; any other code just shows the message and keeps the
     * screen open.
     */
    private fun saveCityName() {
        localCache(this, "test_area", selectedCity?.name.toString())
        viewModel.saveUserCity(selectedCity?.name.toString()) {
            toast(it.message)
            if (it.code == 1000) {
                App.TEST_AREA_NAME = selectedCity?.name.toString()
                App.loginEntity?.user?.cityName = selectedCity?.name.toString()
                postEvent(EventMessage.EventState.INFO_REFRESH, "")
                finish()
            }

        }

    }

    private fun initProvinceAdapter() {
        findViewById<RecyclerView>(R.id.provinceRecycler).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.provinceRecycler).adapter = provinceAdapter
        provinceAdapter.setOnItemClickListener { adapter, view, position ->
            selectedProvince = provinceAdapter.data[position]
            cityAdapter.setNewInstance(provinceAdapter.data[position].children.toMutableList())
            // getOrNull gives null for a province without cities, and Save then rejects it.
            selectedCity = provinceAdapter.data[position].children.getOrNull(0)

            // A full refresh is needed so the old row loses its highlight, because convert
            // compares each item with selectedProvince.
            provinceAdapter.notifyDataSetChanged()
        }
    }

    private fun initCityAdapter() {
        findViewById<RecyclerView>(R.id.cityRecycler).layoutManager =
            FlexboxLayoutManager(
                this
            )
        findViewById<RecyclerView>(R.id.cityRecycler).adapter = cityAdapter
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            selectedCity = cityAdapter.data[position]

            // Repaints every card so only the item equal to selectedCity keeps the selected
            // colours.
            cityAdapter.notifyDataSetChanged()
        }
    }


    inner class ProvinceAdapter :
        BaseQuickAdapter<AreaEntity, BaseViewHolder>(R.layout.item_select_province) {
        override fun convert(helper: BaseViewHolder, item: AreaEntity) {
            val text = helper.getView<TextView>(R.id.text)
            text.text = item.name
            // Uses == against the field, so the highlight follows AreaEntity equality rather than
            // position.
            if (selectedProvince == item) {
                text.textColor = resources.getColor(R.color.selected_area_color)

            } else {
                text.textColor = resources.getColor(R.color.unselected_area_color)

            }
        }

    }

    inner class CityAdapter :
        BaseQuickAdapter<AreaEntity, BaseViewHolder>(R.layout.item_select_city) {
        override fun convert(helper: BaseViewHolder, item: AreaEntity) {
            val text = helper.getView<TextView>(R.id.text)
            val cardView = helper.getView<CardView>(R.id.container_layout)
            text.text = item.name
            // The card background and text colour switch together between selected and unselected
            // resources.
            if (selectedCity == item) {
                cardView.setCardBackgroundColor(resources.getColor(R.color.selected_city_bg))
                text.textColor = resources.getColor(R.color.selected_city_text)
            } else {
                cardView.setCardBackgroundColor(resources.getColor(R.color.unselected_city_bg))
                text.textColor = resources.getColor(R.color.unselected_city_text)
            }
        }

    }

    override fun onBackPressed() {
        // Leaving is allowed only after a region has been stored in App.TEST_AREA_NAME, whether on
        // this screen or earlier.
        if (App.TEST_AREA_NAME.isBlank()) {
            toast("请选择报考地区")
        } else {
            super.onBackPressed()
        }

    }
}
