/*
 * Tests the common module's helpers under Robolectric: phone-number checks, the typed local cache,
 * money and size formatting, date parsing, the main-looper countdown, map coordinate conversion
 * and time comparison. Where a helper has both an extension form and a top-level form, the tests
 * call both. The runner supplies the application context that the cache needs and the main looper
 * that the countdown needs.
 */
package com.valtabex.android.common

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonPrimitive
import com.valtabex.android.common.gson.DateDeserializer
import com.valtabex.android.common.utils.Arith
import com.valtabex.android.common.utils.RxTimeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ExtendsTest {

    @Test
    fun phoneNumberCheckAcceptsOnlyElevenDigitMobiles() {
        assertTrue("13812345678".isMobileNO())
        assertTrue(isMobileNO("19912345678"))
        // Having eleven digits is not enough: the 12 prefix is refused while 13 and 19 pass, and
        // 10 digits, 12 digits and the empty string are all refused.
        assertFalse(isMobileNO("12812345678"))
        assertFalse(isMobileNO("1381234567"))
        assertFalse(isMobileNO("138123456789"))
        assertFalse(isMobileNO(""))
    }

    @Test
    fun localCacheRoundTripKeepsEachType() {
        val context = RuntimeEnvironment.getApplication()
        localCache(context, Constant.TOKEN_KEY, "abc")
        context.localCache("show_sign_hint", true)
        context.localCache("font", 4)
        assertEquals("abc", getLocalCache(context, Constant.TOKEN_KEY, ""))
        assertEquals(true, context.getLocalCache("show_sign_hint", false))
        val font: Int = context.getLocalCache("font", 3)
        assertEquals(4, font)
        assertEquals("none", context.getLocalCache("missing", "none"))
    }

    @Test
    fun moneyHelpersRoundAndTrim() {
        // The binary double nearest 2.675 lies just below it, so expecting 2.68 means the helper
        // must round the decimal value half up.
        assertEquals(2.68, doubleScale2(2.675), 0.0)
        assertEquals("12.5", subZeroAndDot("12.500"))
        assertEquals("3", subZeroAndDot("3.00"))
        assertEquals("100", subZeroAndDot("100"))
        assertEquals(0.33, Arith.div(1.0, 3.0, 2), 0.0)
        // 1024 × 1536 = 1,572,864 bytes, which is 1.5 MB at 1024 × 1024 bytes per MB; under 1024
        // bytes the value stays in B.
        assertEquals("1.5 MB", byteToMB(1024L * 1536))
        assertEquals("512 B", byteToMB(512))
    }

    @Test
    fun dateHelpersParseAndFormat() {
        // 3725 seconds is 1 hour (3600 s), 2 minutes (120 s) and 5 seconds, with each part padded
        // to two digits.
        assertEquals("01:02:05", getTimer(3725))
        assertEquals(listOf("01", "02", "05"), getArrayTime(3725))
        // The hour read back through Calendar is the written 03, so the text form is read in the
        // default time zone; a number is taken as epoch milliseconds.
        val date = DateDeserializer().deserialize(JsonPrimitive("2024-01-02 03:04:05"), null, null)
        val calendar = Calendar.getInstance().apply { time = date }
        assertEquals(2024, calendar.get(Calendar.YEAR))
        assertEquals(3, calendar.get(Calendar.HOUR_OF_DAY))
        assertEquals(1000L, DateDeserializer().deserialize(JsonPrimitive(1000L), null, null).time)
        assertEquals(23, getFontSize(0))
        // Letters count from zero, so 2 gives C.
        assertEquals("C", numToLetter(2))
    }

    @Test
    fun countdownEmitsEverySecondDownToZero() {
        val seen = mutableListOf<Int>()
        RxTimeHelper.countdown(3).subscribe { seen.add(it) }
        // Ten simulated seconds outlast the four ticks needed, so the exact list also shows that
        // nothing is emitted after 0.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(listOf(3, 2, 1, 0), seen)
    }

    @Test
    fun mapCoordinatesConvertBackAndForth() {
        val gaode = LatLng(35.1, 118.35)
        val back = fromBD09(toBD09(gaode))
        assertEquals(gaode.latitude, back.latitude, 1e-5)
        assertEquals(gaode.longitude, back.longitude, 1e-5)
        val baidu = toBD09(LatLng(39.915, 116.404))
        assertEquals(39.92133699351021, baidu.latitude, 1e-9)
        assertEquals(116.41036949371029, baidu.longitude, 1e-9)
    }

    @Test
    fun compareTwoTimeIsTrueOnlyForALaterEndAndFalseForAMissingTime() {
        assertTrue(compareTwoTime("2024-01-01 10:00", "2024-01-01 10:01"))
        // The end must be strictly later, so equal times give false, and a null on either side
        // gives false rather than an error.
        assertFalse(compareTwoTime("2024-01-01 10:00", "2024-01-01 10:00"))
        assertFalse(compareTwoTime(null, "2024-01-01 10:00"))
        assertFalse(compareTwoTime("2024-01-01 10:00", null))
    }
}
