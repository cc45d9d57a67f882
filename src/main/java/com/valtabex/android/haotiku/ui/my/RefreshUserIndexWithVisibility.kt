/*
 * Fetches the user index, shows or hides the promotion and agent views by its online flag, then
 * passes the data to init.
 */
package com.valtabex.android.haotiku.ui.my

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.ApiServiceClient

suspend fun MyFragment.refreshUserIndexWithVisibility() {
    val result = ApiServiceClient.apiService.getUserIndex()
    val entity = result.data
    // Only the exact string "false" hides them; any other value, null included, shows them, and
    // view!! requires the fragment's view to still exist.
    if (entity.online == "false") {
        view!!.findViewById<LinearLayout>(R.id.ll_popularize).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.promoteCode).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.agent).visibility = View.GONE

    } else {
        view!!.findViewById<LinearLayout>(R.id.ll_popularize).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.promoteCode).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.agent).visibility = View.VISIBLE
    }
    init(entity)
}
