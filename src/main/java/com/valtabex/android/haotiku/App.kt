/*
 * Holds process-wide mutable state in one Kotlin object: key names, the logged-in user and ad
 * data, display flags, cached category, advertisement and news lists, and agreement texts. Every
 * member is a plain field with no synchronization and no persistence, so any writer replaces a
 * value for all readers until the process ends. CITY_NAME is copied from Constant once, when the
 * object is first accessed, while IMEI and MODEL read Constant again on every access.
 */
package com.valtabex.android.haotiku

import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.api.AdEntity
import com.valtabex.android.haotiku.api.AdvertiseEntity
import com.valtabex.android.haotiku.api.LoginEntity
import com.valtabex.android.haotiku.api.NewsEntity
import com.valtabex.android.haotiku.api.TabTypeEntity
import com.zaaach.citypicker.model.HotCity

object App {

    const val EMAIL_KEY="email_key"
    const val TEST_AREA_KEY="test_area"
    const val IS_CLOSE_KEY="question_close_key"
    const val QUESTION_SETTING="question_setting"
    const val SHOW_SIGN_HINT="show_sign_hint"
    const val SHOW_WRONG_HINT="show_wrong_hint"
    const val SHOW_COLLECTION_HINT="show_collection_hint"
    const val LAST_QUESTION="LAST_QUESTION"
    const val RENEW_HINT=7
    /**
     * Starts as null, so every reader must handle the case where no login has been stored yet.
     */
    var loginEntity: LoginEntity? =null
    var IS_WX_BIND=false
    var advertise:AdEntity? =null

    var IS_SHOW_SIGN=false
    var IS_SHOW_WRONG=false
    var IS_SHOW_COLLECTION=false

    /**
     * Both start at their defaults, false and 0, until some caller assigns them.
     */
    var IS_CLOSE=false
    var QUESTION_MODEL=0

    var TEST_AREA_NAME=""

    /**
     * Each list starts empty and is a var, so callers can fill it in place or swap in a new list;
     * code that kept a reference to the old list will not see the swap.
     */
    var articleCategoryList:MutableList<TabTypeEntity> =ArrayList()
    var downloadCategoryList:MutableList<TabTypeEntity> =ArrayList()
    var courseCategoryList:MutableList<TabTypeEntity> =ArrayList()
    var advertiseList:MutableList<AdvertiseEntity> =ArrayList()
    var news:MutableList<NewsEntity> =ArrayList()

    /**
     * Copied once when App is first initialized. Later assignments here do not write back to
     * Constant. IMEI and MODEL read Constant, which getPermissions fills once they are granted.
     */
    var CITY_NAME=Constant.CITY_NAME
    val IMEI get() = Constant.IMEI
    val MODEL get() = Constant.MODEL

    /**
     * These texts start as empty strings, so a reader that runs before they are assigned gets "".
     */
    var PRIVACY_AGREEMENT=""
    var USER_AGREEMENT=""
    var WITHDRAWAL_RULES=""

    /**
     * A fixed set of image addresses built once; the list is mutable, so any change by a caller
     * lasts for the process.
     */
    val imgList:MutableList<String> = mutableListOf<String>(
    "https://wx2.sinaimg.cn/mw690/005Dk0G4gy1gca5f1w0x6j30u00xfjw9.jpg",
    "https://wx2.sinaimg.cn/mw690/005Dk0G4gy1gca5f3d0h1j30u00zl44y.jpg",
    "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5f56m4mj30u00ynjyr.jpg",
    "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5f7kft2j30u011dqgd.jpg",
    "https://wx4.sinaimg.cn/mw690/005Dk0G4gy1gca5f91swdj30u00zu47r.jpg",
    "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fahw07j30u0100te7.jpg",
    "https://wx1.sinaimg.cn/mw690/005Dk0G4gy1gca5f0httdj30u00z9wng.jpg",
    "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fbzh93j30u00xeq8m.jpg",
    "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fdgdmkj30u0118ah2.jpg")

    /**
     * Built once at first access of the object; like imgList, it is mutable and shared by all
     * callers.
     */
    val hotCities= mutableListOf(
        HotCity("青岛市", "青岛省", "101010100"),
        HotCity("北京市", "北京省", "101010100"),
        HotCity("上海市", "上海省", "101020100"),
        HotCity("广州市", "广东省", "101280101"),
        HotCity("深圳市", "广东省", "101280601"),
        HotCity("杭州市", "浙江省", "101210101")
    )

    var HELP=""

    /**
     * Agreement 3 (the share page URL) and agreement 4 (the ad page URL), loaded by the home tab.
     */
    var WX_SHARE_URL: String? = null
    var AD_URL: String? = null
}
