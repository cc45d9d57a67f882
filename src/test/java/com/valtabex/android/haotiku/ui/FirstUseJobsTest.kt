/*
 * Walks first-use flows against the stub server: permission results and the located city, picking
 * the exam area from three places, and the chained guide layers. Helpers wait on the looper for
 * the city picker's dialog, read the area the server stored for a user, and find the topmost guide
 * layer to tap. setUp also clears Constant.CITY_NAME, which Backend.reset leaves alone.
 */
package com.valtabex.android.haotiku.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.haotiku.App
import com.valtabex.android.haotiku.Backend
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.ui.account.closeAll
import com.valtabex.android.haotiku.ui.account.findText
import com.valtabex.android.haotiku.ui.account.login.LoginActivity
import com.valtabex.android.haotiku.ui.account.open
import com.valtabex.android.haotiku.ui.account.texts
import com.valtabex.android.haotiku.ui.my.info.PersonalInfoActivity
import com.valtabex.android.haotiku.ui.test.TestFragment
import com.valtabex.android.haotiku.ui.test.area.SelectTestAreaActivity
import com.valtabex.android.haotiku.ui.test.question.QuestionActivity
import com.valtabex.android.haotiku.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2, 3 and 5 of shared/jobs.md: permissions and the located city, the exam area, the guide dialogs. */
@RunWith(RobolectricTestRunner::class)
class FirstUseJobsTest {
    /**
     * A getter, so each use reads the application of the sandbox that is currently running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        Constant.CITY_NAME = ""
    }

    @After
    fun tearDown() = closeAll()

    /** The city picker that [manager] shows. */
    private fun cityPicker(manager: FragmentManager): View {
        // The dialog exists only after the fragment is added and shown, so the wait lasts until
        // the fragment tagged CityPicker has a showing dialog.
        assertTrue(Backend.idleUntil { (manager.findFragmentByTag("CityPicker") as? DialogFragment)?.dialog?.isShowing == true })
        return (manager.findFragmentByTag("CityPicker") as DialogFragment).dialog!!.window!!.decorView
    }

    private fun pickCity(manager: FragmentManager, city: String) = findText(cityPicker(manager), city)!!.performClick()

    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is TestFragment }

    private fun homeTitle(main: MainActivity) = home(main).requireView().findViewById<TextView>(R.id.title).text.toString()

    /**
     * Reads the stub server's store directly; the user must exist, or the !! throws.
     */
    private fun serverCity(mobile: String) = Backend.server.store.userByMobile(mobile)!!.cityName

    /** The tap target of the guide dialog on top (the dialogs are layers added last to the window). */
    private fun topContainer(view: View): View? = when {
        view.visibility != View.VISIBLE -> null
        // Children are searched from last to first, so the most recently added layer wins; a group
        // counts itself only when none of its visible descendants carries the container id.
        view is ViewGroup -> (view.childCount - 1 downTo 0).asSequence().mapNotNull { topContainer(view.getChildAt(it)) }.firstOrNull()
            ?: view.takeIf { it.id == R.id.container }
        else -> view.takeIf { it.id == R.id.container }
    }

    @Test
    fun job02GrantedPermissionsFillTheDeviceAndTheLocatedCity() {
        Backend.savedLogin("13900000201")
        // Cleared so that the model checked below can only have come from this run.
        Constant.MODEL = ""
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = open(MainActivity::class.java)
        // The location service gives no city here, so the app's own fallback city applies.
        assertTrue(Backend.idleUntil(8_000) { Constant.CITY_NAME == "临沂市" })
        // A login now names this device to the server.
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.phoneEdit).setText("13900000201")
        login.findViewById<EditText>(R.id.passwordEdit).setText("123456")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(Backend.idleUntil { login.isFinishing })
        val user = Backend.server.store.userByMobile("13900000201")!!
        // last picks this user's newest device record, which the login just made.
        assertEquals(Build.MODEL, Backend.server.store.devices.last { it.userId == user.id }.model)

        home(main).requireView().findViewById<View>(R.id.selectArea).performClick()
        // The picker opened from the home fragment goes through that fragment's child manager.
        assertTrue("临沂市" in visibleTexts(cityPicker(home(main).childFragmentManager)))
    }

    @Test
    fun job02RefusedPermissionsAreAskedForAgain() {
        val main = open(MainActivity::class.java)
        // No login is saved here; each round denies every permission in the latest request, and
        // the short idle lets the app handle the refusal before the next round.
        repeat(2) {
            val asked = shadowOf(main).lastRequestedPermission
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            Backend.idleUntil(300) { false }
        }
        assertEquals("请允许好题库获取定位、相机、手机识别码等相关权限，好题库仅在正常流程中使用", ShadowToast.getTextOfLatestToast())
        val refused = shadowOf(main).lastRequestedPermission
        // A new request object means the app asked again, which must happen within three seconds.
        assertTrue(Backend.idleUntil(3_000) { shadowOf(main).lastRequestedPermission !== refused })
        assertTrue(Manifest.permission.READ_PHONE_STATE in shadowOf(main).lastRequestedPermission.requestedPermissions)
        // With location refused, no city gets set.
        assertEquals("", Constant.CITY_NAME)
    }

    @Test
    fun job03FirstLoginPicksTheAreaShownInTheHomeTitle() {
        // An empty saved area makes the main screen open the city picker on start.
        Backend.savedLogin("13900000301", area = "")
        val main = open(MainActivity::class.java)
        pickCity(main.supportFragmentManager, "北京市")
        assertTrue(Backend.idleUntil { serverCity("13900000301") == "北京市" })
        assertEquals("北京市", context.getLocalCache(App.TEST_AREA_KEY, ""))
        // The title is the chosen city followed by a fixed suffix.
        assertEquals("北京市教师招聘考试", homeTitle(main))
    }

    @Test
    fun job03SelectTestAreaScreenSavesTheChosenCityAndHoldsBackUntilThen() {
        // The area screen is opened directly, so the token and the login flag are set here rather
        // than by the main screen.
        Constant.TOKEN = Backend.savedLogin("13900000302", area = "")
        Constant.IS_LOGIN = true
        val select = open(SelectTestAreaActivity::class.java)
        assertTrue(Backend.idleUntil { findText(select.window.decorView, "广东省") != null })
        // Going back before a choice shows a toast and keeps the screen open.
        select.onBackPressed()
        assertEquals("请选择报考地区", ShadowToast.getTextOfLatestToast())
        assertFalse(select.isFinishing)

        findText(select.window.decorView, "广东省")!!.performClick()
        // The tapped province's cities appear after a short idle; the click then goes to the
        // text's parent row, and rightText confirms the choice.
        Backend.idleUntil(300) { false }
        (findText(select.window.decorView, "深圳市")!!.parent as View).performClick()
        select.findViewById<View>(R.id.rightText).performClick()
        assertTrue(Backend.idleUntil { select.isFinishing })
        assertEquals("深圳市", serverCity("13900000302"))
        assertEquals("深圳市", App.TEST_AREA_NAME)
    }

    @Test
    fun job03ProfileAreaRowChangesTheArea() {
        Constant.TOKEN = Backend.savedLogin("13900000303")
        Constant.IS_LOGIN = true
        val info = open(PersonalInfoActivity::class.java)
        // The area row opens the picker in the profile screen's own fragment manager.
        info.findViewById<View>(R.id.areaLayout).performClick()
        pickCity(info.supportFragmentManager, "杭州市")
        // The server, the App field, the local cache and the row label all take the new city.
        assertTrue(Backend.idleUntil { serverCity("13900000303") == "杭州市" })
        assertEquals("杭州市", App.TEST_AREA_NAME)
        assertEquals("杭州市", context.getLocalCache(App.TEST_AREA_KEY, ""))
        assertEquals("杭州市", info.findViewById<TextView>(R.id.cityName).text.toString())
    }

    @Test
    fun job05GuideDialogsFollowEachOtherAndStayAwayOnceSeen() {
        Backend.savedLogin("13900000501")
        val main = open(MainActivity::class.java)
        assertTrue(Backend.idleUntil { "每日签到，连续签到21天可领取学习币" in texts(main) })
        // Ticking the box in the first layer is what stores the flag checked next.
        topContainer(main.window.decorView)!!.findViewById<CheckBox>(R.id.checkBox).performClick()
        assertTrue(context.getLocalCache(App.SHOW_SIGN_HINT, false))

        // Each tap on the current layer brings the next hint in this fixed order; the tap after
        // the third hint removes the last layer.
        for (hint in listOf("点击左上角的城市，可切换报考地区", "点击搜题，可按关键字搜索题目", "点击扫码，扫描试卷上的二维码查看解析")) {
            topContainer(main.window.decorView)!!.performClick()
            assertTrue(hint, Backend.idleUntil { hint in texts(main) })
        }
        topContainer(main.window.decorView)!!.performClick()
        assertTrue(Backend.idleUntil { topContainer(main.window.decorView) == null })
        assertTrue(App.IS_SHOW_SIGN && context.getLocalCache(App.SHOW_SIGN_HINT, false))

        // Clearing the in-memory flag leaves only the cached SHOW_SIGN_HINT, so the cache alone
        // must keep the first layer off the new main screen.
        App.IS_SHOW_SIGN = false
        val again = open(MainActivity::class.java)
        assertNotSame(main, again)
        Backend.idleUntil(500) { false }
        assertFalse("每日签到，连续签到21天可领取学习币" in texts(again))
    }

    @Test
    fun job05QuestionScreenHintsFollowEachOtherAndAreRemembered() {
        Constant.TOKEN = Backend.savedLogin("13900000502")
        Constant.IS_LOGIN = true
        // Cleared so that the question screen shows its hints whatever an earlier test left
        // behind.
        App.IS_SHOW_COLLECTION = false
        // The first chapter of any seeded question that has chapters serves as source_id.
        val chapter = Backend.server.store.questions.first { it.chapters.isNotEmpty() }.chapters.first()
        val question = open(QuestionActivity::class.java, Intent(context, QuestionActivity::class.java).putExtra("source_id", chapter).putExtra("source", 1))
        assertTrue(texts(question).any { it.startsWith("点击底部的收藏按钮") })
        topContainer(question.window.decorView)!!.performClick()
        // The first tap swaps the first hint for the second; the second tap ends the chain and
        // sets both the flag and its cached copy.
        assertTrue(Backend.idleUntil { texts(question).any { it.startsWith("点击或上拉底部的答题卡") } })
        topContainer(question.window.decorView)!!.performClick()
        assertTrue(Backend.idleUntil { App.IS_SHOW_COLLECTION })
        assertTrue(context.getLocalCache(App.SHOW_COLLECTION_HINT, false))
    }
}
