/*
 * Creates a new shipping address or edits an existing UserAddress, depending on the "type" extra.
 * Value 2 opens edit mode: it fills the form from the "entity" extra and shows the delete button.
 * A three-level region picker is filled from a provinces JSON parsed off the main thread, and each
 * pick stores the province, city and region strings. Saving runs the phone, name and address
 * checks in order, then sends the form to AddressViewModel, and deleting goes through
 * ShopViewModel. Both paths set RESULT_OK and finish.
 */
package com.valtabex.android.haotiku.ui.my.address

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.entity.ProvinceEntity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.ProvinceUtil
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.UserAddress
import com.valtabex.android.haotiku.ui.shop.ShopViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_new_address.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

class NewAddressActivity : BaseActionBarActivity() {
    private val viewModel: AddressViewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
                .create(AddressViewModel::class.java)
    }
    val viewModelShop: ShopViewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
                .create(ShopViewModel::class.java)
    }
    /**
     * Stays null in add mode, so addUserAddress receives a null id. In edit mode it carries the id
     * of the address being changed.
     */
    var entity: UserAddress? = null
    /**
     * Start empty and change only when an entity is loaded or the picker is confirmed. In add mode
     * the address check passes only after a pick, because only the picker writes the address text.
     */
    private var province: String = ""
    private var city: String = ""
    private var region: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_address)
        // Only 2 selects edit mode. A missing extra reads as 0 and falls to add mode.
        if (intent.getIntExtra("type", 0) == 2) {
            setActionBarTitle("修改地址")
            entity = intent.getSerializableExtra("entity") as UserAddress
            tv_delete_address.visibility = View.VISIBLE
            nameEdit.setText(entity?.name)
            phoneEdit.setText(entity?.phoneNumber)
            address.text = "${entity?.province} ${entity?.city} ${entity?.region}"
            // toString() on a null field stores the literal text "null" instead of leaving the
            // string empty.
            province = entity?.province.toString()
            city = entity?.city.toString()
            region = entity?.region.toString()
            detailsAddress.setText(entity?.detailAddress)
            isDefault.setSwitchIsChecked(entity?.defaultStatus == 1)
        } else {
            setActionBarTitle("新增地址")
            tv_delete_address.visibility = View.GONE
        }

        // Each lambda shows its own toast and returns false on failure, so save only decides
        // whether to go on.
        setConfirmButtonOnClickListener("保存", R.color.blue) {
            save({
                if (phoneEdit.text.toString().isBlank()) {
                    toast("请填写电话号码")
                    false
                } else if (!phoneEdit.text.toString().isMobileNO()) {
                    toast("请填写正确电话号码")
                    false
                } else {
                    true
                }
            }, {
                if (nameEdit.text.isBlank()) {
                    toast("请填写联系人姓名")
                    false
                } else {
                    true
                }
            }, {
                if (address.text.isBlank()) {
                    toast("请填写收货地址")
                    false
                } else if (detailsAddress.text.isBlank()) {
                    toast("请填写详细地址")
                    false
                } else {
                    true
                }
            })
        }
        tv_delete_address.setOnClickListener {
            alert("您确定要删除该地址吗？") {
                positiveButton(android.R.string.yes) {
                    // entity!! is reached only in edit mode, because the delete button is GONE
                    // otherwise.
                    viewModelShop.deleteAddress(entity!!.id) {
                        toast("删除成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                negativeButton(android.R.string.no) {

                }
            }.show()
        }
        // The picker returns three positions, and they index provinceList directly. This works
        // because the option lists are built from provinceList in the same order. The region is
        // read from the third column's list, which holds one empty entry for a city with no areas.
        val citySelectPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            address.text = provinceList[options1].name + " " + provinceList[options1].city[option2].name + " " + options3Items[options1][option2][options3]
            province = provinceList[options1].name
            city = provinceList[options1].city[option2].name
            region = options3Items[options1][option2][options3]
        })
                .setCancelColor(resources.getColor(R.color.color333))
                .setSubmitColor(resources.getColor(R.color.red))
                .setTitleSize(14)
                .setSubCalSize(16)
                .setTitleText("选择所在地区")
                .build()
        // The flow's parsing runs on IO through flowOn, while map and collect run on Main. So the
        // shared option lists are changed only on the main thread.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            flow {
                val provinceList = mutableListOf<ProvinceEntity>()
                val jsonText = ProvinceUtil.getJson(this@NewAddressActivity)
                val jArr = JSONArray(jsonText)
                for (i in 0 until jArr.length()) {
                    val jsonObj = jArr.optJSONObject(i)
                    // Each array element is turned back into text and parsed by Gson into a
                    // ProvinceEntity.
                    provinceList.add(Gson().fromJson(jsonObj.toString(), ProvinceEntity::class.java))
                }
                emit(provinceList)
            }.flowOn(Dispatchers.IO).map { provinceList ->
                options1Items.clear()
                // provinceList is replaced with the freshly parsed list, so the picker's
                // first-column positions index it directly.
                this@NewAddressActivity.provinceList.clear()
                this@NewAddressActivity.provinceList.addAll(provinceList)
                provinceList.forEach { province ->
                    options1Items.add(province.name)
                    val options2Items = mutableListOf<String>()
                    val options3Items = mutableListOf<List<String>>()
                    province.city.forEach { city ->
                        val list = mutableListOf<String>()
                        options2Items.add(city.name)
                        // A city with a null or empty area list gets [""], which gives the third
                        // column one selectable item. Picking it sets region to "", and the
                        // address text then ends with a space.
                        if (city.area.isNullOrEmpty()) {
                            list.add("")
                        } else {
                            list.addAll(city.area)
                        }
                        options3Items.add(list)
                    }
                    this@NewAddressActivity.options2Items.add(options2Items)
                    this@NewAddressActivity.options3Items.add(options3Items)
                }
            }.collect {
                // The picker gets its data only when loading finishes.
                citySelectPicker.setPicker(options1Items, options2Items, options3Items)
            }
        })
        address.setOnClickListener {
            closeSoftKeyInput(this)
            citySelectPicker.show()
        }
    }

    /**
     * The checks run in order phone, name, address. The first failure stops the chain, so only one
     * toast appears and later checks are skipped.
     */
    fun save(checkPhone: () -> Boolean, checkName: () -> Boolean, checkAddress: () -> Boolean) {
        if (checkPhone()) {
            if (checkName()) {
                if (checkAddress()) {
                    loading(this, true)
                    // Uses the province, city and region fields rather than the address label
                    // text. The default switch is sent as 1 or 0.
                    viewModel.addUserAddress(
                            entity?.id,
                            nameEdit.text.toString(), phoneEdit.text.toString(), province, city, region, detailsAddress.text.toString(),
                            if (isDefault.switchIsChecked) 1 else 0

                    ) {
                        loading(this, false)
                        // Reads the same "type" extra as onCreate, so the toast matches the mode
                        // chosen at start.
                        if (intent.getIntExtra("type", 0) == 2) {
                            toast("修改成功")
                        } else {
                            toast("添加成功")
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * These are declared after onCreate but initialized during construction, so they exist before
     * onCreate uses them.
     */
    val provinceList = mutableListOf<ProvinceEntity>()
    val options1Items = mutableListOf<String>()
    /**
     * options2Items[i] holds the city names of province i, in the order of provinceList[i].city.
     */
    val options2Items = mutableListOf<List<String>>()
    /**
     * options3Items[i][j] holds the area names of city j in province i, or [""] when that city has
     * none.
     */
    val options3Items = mutableListOf<List<List<String>>>()
}
