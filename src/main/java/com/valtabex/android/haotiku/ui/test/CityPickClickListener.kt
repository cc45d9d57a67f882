/*
 * Opens a city picker for logged-in users after the usual 500 ms tap filter and login check. The
 * picked city is handled by a CityPickListener, which reaches the fragment through this object's
 * fragment field.
 */
package com.valtabex.android.haotiku.ui.test

import android.view.View
import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.model.LocatedCity
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class CityPickClickListener(val lastClick: Ref.LongRef, val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 500) return
        if (!Constant.IS_LOGIN) {
            fragment.activity?.toast("请先登录")
            fragment.startActivity(LoginActivity::class.java)
        } else {
            CityPicker.from(fragment) //activity或者fragment
                    .enableAnimation(true) //启用动画效果
                    .setLocatedCity(LocatedCity(Constant.CITY_NAME, "", ""))  //APP自身已定位的城市
                    .setHotCities(App.hotCities)  //指定热门城市
                    .setOnPickListener(CityPickListener(this))
                    .show()
        }
    }

}
