/*
 * Opens the utilities tab of MainActivity and drives the 房贷计算 calculator through its three pages:
 * fill the fields, press the page's start button, then read either the toast or the result screen
 * built from the started intent. page() builds a new MainActivity every time it is called, so a
 * test that needs several pages reuses the fragment's mViews instead. calculationRules calls
 * calculate directly on Mortgage values, away from the views.
 */
package com.ly.camera.cuterabbit

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ly.camera.cuterabbit.ui.MainActivity
import com.ly.camera.cuterabbit.ui.camera.MTCameraNewActivity
import com.ly.camera.cuterabbit.ui.home.MTUtilsFragment
import com.ly.camera.cuterabbit.ui.mortgage.Mortgage
import com.ly.camera.cuterabbit.ui.mortgage.MortgageMTFragment
import com.ly.camera.cuterabbit.ui.mortgage.MortgageResultMTActivity
import com.ly.camera.cuterabbit.ui.mortgage.MortgageResultMTActivity.Companion.calculate
import java.time.Duration
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsMortgageTest : TestSupport() {
    private lateinit var main: MainActivity
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Clicking ll_two switches MainActivity to the utilities fragment; the idle lets that fragment
     * transaction run.
     */
    private fun utils(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.ll_two.performClick()
        looper.idle()
        return main.supportFragmentManager.fragments.filterIsInstance<MTUtilsFragment>()[0].requireView()
    }

    /** Opens 房贷计算, picks the page by its tab button and returns the page view. */
    private fun page(i: Int): View {
        utils().findViewById<View>(R.id.tv_fdjs).performClick()
        looper.idle()
        val tabs = intArrayOf(R.id.mor_btn_business, R.id.mor_btn_provident_fund, R.id.mor_btn_combination)
        main.findViewById<View>(tabs[i]).performClick()
        val f = main.supportFragmentManager.fragments.filterIsInstance<MTUtilsFragment>()[0]
        // mViews keeps the three pages in the same order as the tab buttons, so i picks both.
        return (f.childFragmentManager.fragments[0] as MortgageMTFragment).mViews[i]
    }

    /** Types the values, presses 开始计算 and returns the toast, or null when nothing was said. */
    private fun View.start(button: Int, vararg values: Pair<Int, String>): String? {
        // Only the given fields are set; others keep what earlier calls typed, which
        // checksRefuseBadInput relies on to build up its inputs.
        values.forEach { findViewById<EditText>(it.first).setText(it.second) }
        looper.idleFor(Duration.ofSeconds(1))
        // Cleared first, so a null result means this click raised no toast.
        ShadowToast.reset()
        findViewById<View>(button).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun result(): List<String> {
        // Takes the intent the start button fired and opens the result screen with it; null here,
        // when no check passed, would make the build fail.
        val intent = shadowOf(main).nextStartedActivity
        val r = Robolectric.buildActivity(MortgageResultMTActivity::class.java, intent).setup().get()
        return listOf(R.id.tv_way, R.id.tv_month_pay, R.id.tv_month_decrease, R.id.tv_interest, R.id.tv_total, R.id.tv_months)
            .map { r.findViewById<TextView>(it).run { if (visibility == View.VISIBLE) text.toString() else "" } }
    }

    @Test
    fun utilsEntriesOpenTheCameraAndTheCalculator() {
        val v = utils()
        // The four entries open the camera with contentType 0 to 3, in this list's order.
        listOf(R.id.tv_pzsz, R.id.tv_tjsy, R.id.tv_hjsb, R.id.tv_smewm).forEachIndexed { type, id ->
            v.findViewById<View>(id).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(MTCameraNewActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("contentType", -1))
        }
        v.findViewById<View>(R.id.tv_fdjs).performClick()
        looper.idle()
        assertTrue(v.findViewById<View>(R.id.fl_mortgage).isShown)
        assertEquals("房贷计算", main.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun businessPageEqualInstalments() {
        // 1,000,000 at 4.9 % over 360 months: monthly rate 0.049 / 12 ≈ 0.0040833 gives 5307.27 a
        // month; 5307.27 × 360 − 1,000,000 ≈ 910,617, the test's 910616.19 coming from the
        // unrounded payment.
        assertNull(page(0).start(R.id.bt_start_1, R.id.tab_et01 to "100", R.id.tab_et04 to "4.9", R.id.tab_et05 to "30"))
        assertEquals(listOf("还款方式：等额本息", "每月月供：5307.27元", "", "总利息：910616.19元",
            "还款总额：1910616.19元", "还款月数：360"), result())
    }

    @Test
    fun fundPageEqualPrincipal() {
        val p = page(1)
        // radio_way2 switches the fund page to 等额本金.
        p.findViewById<View>(R.id.radio_way2).performClick()
        assertNull(p.start(R.id.bt_start_2, R.id.tab_et06 to "100", R.id.tab_et07 to "3.25", R.id.tab_et08 to "30"))
        // Principal 1,000,000 / 360 = 2777.78 a month; first interest 1,000,000 × 0.0325 / 12 =
        // 2708.33, so 5486.11; each month's interest drops by 2777.78 × 0.0325 / 12 = 7.52; total
        // interest 1,000,000 × 0.0325 / 12 × 361 / 2 = 488,854.17.
        assertEquals(listOf("还款方式：等额本金", "首月月供：5486.11元", "每月递减：7.52元", "总利息：488854.17元",
            "还款总额：1488854.17元", "还款月数：360"), result())
    }

    @Test
    fun combinedPageAddsBothParts() {
        assertNull(page(2).start(R.id.bt_start_3, R.id.tab_et09 to "50", R.id.tab_et10 to "4.9",
            R.id.tab_et12 to "50", R.id.tab_et13 to "3.25", R.id.tab_et11 to "20"))
        // Two 500,000 loans at 4.9 % and 3.25 % over 20 years, each paid as equal instalments;
        // their monthly payments add to 6108.20.
        assertEquals(listOf("还款方式：等额本息", "每月月供：6108.20元", "", "总利息：465967.77元",
            "还款总额：1465967.77元", "还款月数：240"), result())
    }

    @Test
    fun calculationRules() {
        // 等额本金, 12万 over a year at 12 % (business) and 6 % (fund): first months 11200 + 10600,
        // decreases 100 + 50, interest 7800 + 3900; the parts add up.
        val p = calculate(Mortgage("等额本金", "12", "12", "12", "6", "1"))
        assertEquals(listOf(21800.0, 150.0, 11700.0, 251700.0, 12.0),
            listOf(p.monthPay, p.monthDecrease, p.interest, p.total, p.months.toDouble()).map { Math.round(it * 100) / 100.0 })
        // 等额本息 at 0 %: the principal spread over the months, no interest.
        val z = calculate(Mortgage("等额本息", null, null, "12", "0", "1"))
        // With both business fields null only the second loan counts: 120,000 / 12 = 10,000 a
        // month and a total of 120,000.
        assertEquals(listOf(10000.0, 0.0, 120000.0), listOf(z.monthPay, z.interest, z.total))
    }

    @Test
    fun checksRefuseBadInput() {
        val p = page(0)
        val b = R.id.bt_start_1
        // Each call adds to the fields left by the previous one: no amount, then amount 100
        // without a rate, then a rate without years, then years 0, then 31.
        assertEquals("请输入贷款金额！", p.start(b))
        assertEquals("请输入利率！", p.start(b, R.id.tab_et01 to "100"))
        assertEquals("请输入贷款年限！", p.start(b, R.id.tab_et04 to "4.9"))
        assertEquals("请输入贷款年限！", p.start(b, R.id.tab_et05 to "0"))
        assertEquals("贷款期限最高为30年！", p.start(b, R.id.tab_et05 to "31"))
        // Years back at 30 with amount 10000 exceeds the 9999 maximum; 0.5 then falls under the
        // minimum of 1.
        assertEquals("贷款金额最高为9999w元！", p.start(b, R.id.tab_et05 to "30", R.id.tab_et01 to "10000"))
        assertEquals("贷款金额最低为1w元！", p.start(b, R.id.tab_et01 to "0.5"))
        assertEquals("输入的数字不合法！", p.start(b, R.id.tab_et01 to "1.2.3"))
        // Both malformed numbers and negative ones get the same toast.
        assertEquals("输入的数字不合法！", p.start(b, R.id.tab_et01 to "-5"))
        val f = main.supportFragmentManager.fragments.filterIsInstance<MTUtilsFragment>()[0]
        val pages = (f.childFragmentManager.fragments[0] as MortgageMTFragment).mViews
        assertEquals("公积金贷款金额最高为100w元！", pages[1].start(R.id.bt_start_2,
            R.id.tab_et06 to "101", R.id.tab_et07 to "3.25", R.id.tab_et08 to "30"))
        // The combined page asks for its fund part once the business part is filled.
        assertEquals("请输入公积金贷款金额！", pages[2].start(R.id.bt_start_3, R.id.tab_et09 to "50", R.id.tab_et10 to "4.9"))
        assertEquals("公积金贷款金额最高为100w元！", pages[2].start(R.id.bt_start_3,
            R.id.tab_et12 to "101", R.id.tab_et13 to "3.25", R.id.tab_et11 to "20"))
        // None of the refused inputs started the result screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
