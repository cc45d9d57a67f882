/*
 * Applies a city chosen in the picker: it caches the name, saves it through the view model, writes
 * it into App state and the fragment title, then reinitializes the fragment. Locate and cancel do
 * nothing.
 */
package com.valtabex.android.haotiku.ui.test

import android.widget.TextView
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.R
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City

class CityPickListener(val clickListener: CityPickClickListener) : OnPickListener {
    override fun onLocate() {
    }

    override fun onCancel() {
    }

    override fun onPick(position: Int, data: City) {
        var name = data.name
        clickListener.fragment.localCache("test_area", name)
        clickListener.fragment.viewModel.saveUserCity(name, ToastResultHandler(clickListener.fragment))
        App.TEST_AREA_NAME = name
        var title = clickListener.fragment.view!!.findViewById<TextView>(R.id.title)
        title.text = App.TEST_AREA_NAME + "教师招聘考试"
        App.loginEntity?.user?.cityName = name
        // This runs last, once the cache, the App fields and the title already hold the new name.
        clickListener.fragment.init()
    }

}
