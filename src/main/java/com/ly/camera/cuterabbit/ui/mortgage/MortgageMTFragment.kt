/*
 * Runs a mortgage calculator screen with three pages: a commercial loan, a provident fund loan and
 * a combination of both. The three page views are inflated by hand, kept in mViews and served to
 * the ViewPager by an inline PagerAdapter. Header button clicks and page swipes both clear all
 * three buttons through updateDefault and then highlight the button for the current page. Each
 * page has a radio group that stores its repayment method string in way1, way2 or way3. Each page
 * also has a debounced calculate button that checks its fields in a fixed order, shows the first
 * failure as a toast, and on success builds a Mortgage and opens MortgageResultMTActivity.
 */
package com.ly.camera.cuterabbit.ui.mortgage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseFragment
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_mortgage.*
import toastkit.ui.helper.fragment.ToastUtil

class MortgageMTFragment : MTBaseFragment() {
    /**
     * Built once in initFView and set on viewPager; it keeps no state of its own and reads every
     * page from mViews.
     */
    var mAdapter: PagerAdapter? = null
    /**
     * List index equals page position: 0 commercial, 1 provident fund, 2 combination. The header
     * buttons, onPageSelected and the adapter all depend on this order.
     */
    val mViews = mutableListOf<View>()
    /**
     * Each way field starts with the same string that radio_way1 assigns, so a calculation run
     * without touching the radio group uses that method. Only the radio listeners change these
     * fields, and each is passed as the first Mortgage argument by its own page.
     */
    var way1 = "等额本息" // 还款方式(商业贷款)
    var way2 = "等额本息" // 还款方式公积金
    var way3 = "等额本息" // 还款方式组合

    /**
     * Layout resource that the base class inflates for this fragment.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mortgage
    }

    /**
     * Shows the first page, which matches the business button that initFView highlights.
     */
    override fun initFData() {
        viewPager.currentItem = 0
    }

    /**
     * Wires the header buttons, inflates and configures the three pages, then attaches the adapter
     * and the page listener.
     */
    override fun initFView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_top)
        StatusBarUtil.darkMode(requireActivity(), true)

        tv_title.text = "房贷计算"

        // The starting highlight is set here directly, because no page-selected event has happened
        // yet.
        mor_btn_business.setBackgroundResource(R.drawable.bg_corner_home)
        mor_btn_business.setTextColor(resources.getColor(R.color.white))
        // Each header button switches the page, clears all buttons, then highlights itself. A real
        // page change also fires onPageSelected, which repeats the same styling, so the result is
        // the same either way.
        mor_btn_business.setOnClickListener {
            viewPager.currentItem = 0
            updateDefault()
            mor_btn_business.setBackgroundResource(R.drawable.bg_corner_home)
            mor_btn_business.setTextColor(resources.getColor(R.color.white))
        }
        mor_btn_provident_fund.setOnClickListener {
            viewPager.currentItem = 1
            updateDefault()
            mor_btn_provident_fund.setBackgroundResource(R.drawable.bg_corner_home)
            mor_btn_provident_fund.setTextColor(resources.getColor(R.color.white))
        }
        mor_btn_combination.setOnClickListener {
            viewPager.currentItem = 2
            updateDefault()
            mor_btn_combination.setBackgroundResource(R.drawable.bg_corner_home)
            mor_btn_combination.setTextColor(resources.getColor(R.color.white))
        }

        // The pages are inflated without a parent so they can be attached later by
        // instantiateItem. A view that already had a parent could not be added to the pager
        // container.
        val mInflater = LayoutInflater.from(requireActivity())
        val tab01 = mInflater.inflate(R.layout.layout_mortgage_business, null)
        val tab02 = mInflater.inflate(R.layout.layout_mortgage_provident_fund, null)
        val tab03 = mInflater.inflate(R.layout.layout_mortgage_combination, null)

        // All three page layouts reuse the ids rb_way, radio_way1 and radio_way2, so each lookup
        // is scoped to its own page view rather than the fragment layout.
        val rg1: RadioGroup = tab01.findViewById(R.id.rb_way)
        // A checked id other than the two handled ones leaves way1 unchanged.
        rg1.setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.radio_way1 -> {
                    way1 = "等额本息"
                }
                R.id.radio_way2 -> {
                    way1 = "等额本金"
                }
            }
        }
        val rg2: RadioGroup = tab02.findViewById(R.id.rb_way)
        rg2.setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.radio_way1 -> {
                    way2 = "等额本息"
                }
                R.id.radio_way2 -> {
                    way2 = "等额本金"
                }
            }
        }
        val rg3: RadioGroup = tab03.findViewById(R.id.rb_way)
        rg3.setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.radio_way1 -> {
                    way3 = "等额本息"
                }
                R.id.radio_way2 -> {
                    way3 = "等额本金"
                }
            }
        }
        // 计算事件
        RxUtils.doubleClick(tab01.findViewById<Button>(R.id.bt_start_1), object : RxUtils.OnEvent {
            // Checks run in order and stop at the first failure: empty amount, empty rate, years
            // empty or exactly "0", any field failing CheckNum.isNumber, amount above 9999 or
            // below 1, and years above 30. For example, amount "50", rate "4.9" and years "20"
            // pass every check and produce Mortgage(way1, "50", "4.9", null, null, "20").
            override fun onEventClick() {
                if (tab01.findViewById<EditText>(R.id.tab_et01).text.toString().isEmpty()) {
                    ToastUtil.show(this@MortgageMTFragment, "请输入贷款金额！", Toast.LENGTH_SHORT)
                } else if (tab01.findViewById<EditText>(R.id.tab_et04).text.toString().isEmpty()){
                    ToastUtil.show(this@MortgageMTFragment, "请输入利率！", Toast.LENGTH_SHORT)
                } else if (tab01.findViewById<EditText>(R.id.tab_et05).text.toString().isEmpty() ||
                        tab01.findViewById<EditText>(R.id.tab_et05).text.toString() == "0") {
                    ToastUtil.show(this@MortgageMTFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                } else {
                    if (CheckNum.isNumber(tab01.findViewById<EditText>(R.id.tab_et01).text.toString()) &&
                            CheckNum.isNumber(tab01.findViewById<EditText>(R.id.tab_et04).text.toString()) &&
                            CheckNum.isNumber(tab01.findViewById<EditText>(R.id.tab_et05).text.toString())) {
                        // Fields are read from the EditTexts again at each check. The amount is
                        // compared as a Double, while the years are parsed with toInt.
                        if (tab01.findViewById<EditText>(R.id.tab_et01).text.toString().toDouble() > 9999) {
                            ToastUtil.show(this@MortgageMTFragment, "贷款金额最高为9999w元！", Toast.LENGTH_SHORT)
                        } else if (tab01.findViewById<EditText>(R.id.tab_et01).text.toString().toDouble() < 1) {
                            ToastUtil.show(this@MortgageMTFragment, "贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        } else if (tab01.findViewById<EditText>(R.id.tab_et05).text.toString().toInt() > 30) {
                            ToastUtil.show(this@MortgageMTFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT)
                        } else {
                            // Argument positions are: method, first amount/rate pair, second
                            // amount/rate pair, then years. The commercial page fills only the
                            // first pair and passes null for the second.
                            val mortgage = Mortgage(way1,
                                    tab01.findViewById<EditText>(R.id.tab_et01).text.toString(),
                                    tab01.findViewById<EditText>(R.id.tab_et04).text.toString(),
                                    null, null, tab01.findViewById<EditText>(R.id.tab_et05).text.toString())
                            toActivityResult(mortgage)
                        }
                    } else {
                        ToastUtil.show(this@MortgageMTFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                    }
                }
            }
        })
        RxUtils.doubleClick(tab02.findViewById<Button>(R.id.bt_start_2), object : RxUtils.OnEvent {
            // Same check order as the commercial page, using tab_et06, tab_et07 and tab_et08, but
            // with a cap of 100 on the amount instead of 9999.
            override fun onEventClick() {
                if (tab02.findViewById<EditText>(R.id.tab_et06).text.toString().isEmpty()) {
                    ToastUtil.show(this@MortgageMTFragment, "请输入贷款金额！", Toast.LENGTH_SHORT)
                } else if (tab02.findViewById<EditText>(R.id.tab_et07).text.toString().isEmpty()){
                    ToastUtil.show(this@MortgageMTFragment, "请输入利率！", Toast.LENGTH_SHORT)
                } else if (tab02.findViewById<EditText>(R.id.tab_et08).text.toString().isEmpty() ||
                        tab02.findViewById<EditText>(R.id.tab_et08).text.toString() == "0") {
                    ToastUtil.show(this@MortgageMTFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                } else {
                    if (CheckNum.isNumber(tab02.findViewById<EditText>(R.id.tab_et06).text.toString()) &&
                            CheckNum.isNumber(tab02.findViewById<EditText>(R.id.tab_et07).text.toString()) &&
                            CheckNum.isNumber(tab02.findViewById<EditText>(R.id.tab_et08).text.toString())) {
                        if (tab02.findViewById<EditText>(R.id.tab_et06).text.toString().toDouble() > 100) {
                            ToastUtil.show(this@MortgageMTFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT)
                        } else if (tab02.findViewById<EditText>(R.id.tab_et06).text.toString().toDouble() < 1) {
                            ToastUtil.show(this@MortgageMTFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        } else if (tab02.findViewById<EditText>(R.id.tab_et08).text.toString().toInt() > 30) {
                            ToastUtil.show(this@MortgageMTFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT)
                        } else {
                            // The provident fund page fills only the second amount/rate pair and
                            // leaves the first pair null.
                            val mortgage = Mortgage(way2, null, null,
                                    tab02.findViewById<EditText>(R.id.tab_et06).text.toString(),
                                    tab02.findViewById<EditText>(R.id.tab_et07).text.toString(),
                                    tab02.findViewById<EditText>(R.id.tab_et08).text.toString())
                            toActivityResult(mortgage)
                        }
                    } else {
                        ToastUtil.show(this@MortgageMTFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                    }
                }
            }
        })
        RxUtils.doubleClick(tab03.findViewById<Button>(R.id.bt_start_3), object : RxUtils.OnEvent {
            // The five fields are checked for emptiness in this order: commercial amount,
            // commercial rate, fund amount, fund rate, then years (which must also not be "0").
            // After the numeric check, the commercial amount must be within 1 to 9999, the fund
            // amount within 1 to 100, and the years at most 30.
            override fun onEventClick() {
                if (tab03.findViewById<EditText>(R.id.tab_et09).text.toString().isEmpty()) {
                    ToastUtil.show(this@MortgageMTFragment, "请输入商业贷款金额！", Toast.LENGTH_SHORT)
                } else if (tab03.findViewById<EditText>(R.id.tab_et10).text.toString().isEmpty()){
                    ToastUtil.show(this@MortgageMTFragment, "请输入商业贷款利率！", Toast.LENGTH_SHORT)
                } else if (tab03.findViewById<EditText>(R.id.tab_et12).text.toString().isEmpty()){
                    ToastUtil.show(this@MortgageMTFragment, "请输入公积金贷款金额！", Toast.LENGTH_SHORT)
                } else if (tab03.findViewById<EditText>(R.id.tab_et13).text.toString().isEmpty()){
                    ToastUtil.show(this@MortgageMTFragment, "请输入公积金贷款利率！", Toast.LENGTH_SHORT)
                } else if (tab03.findViewById<EditText>(R.id.tab_et11).text.toString().isEmpty() ||
                        tab03.findViewById<EditText>(R.id.tab_et11).text.toString() == "0") {
                    ToastUtil.show(this@MortgageMTFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                } else {
                    if (CheckNum.isNumber(tab03.findViewById<EditText>(R.id.tab_et09).text.toString()) &&
                            CheckNum.isNumber(tab03.findViewById<EditText>(R.id.tab_et10).text.toString()) &&
                            CheckNum.isNumber(tab03.findViewById<EditText>(R.id.tab_et12).text.toString()) &&
                            CheckNum.isNumber(tab03.findViewById<EditText>(R.id.tab_et13).text.toString()) &&
                            CheckNum.isNumber(tab03.findViewById<EditText>(R.id.tab_et11).text.toString())) {
                        if (tab03.findViewById<EditText>(R.id.tab_et09).text.toString().toDouble() > 9999) {
                            ToastUtil.show(this@MortgageMTFragment, "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT)
                        } else if (tab03.findViewById<EditText>(R.id.tab_et09).text.toString().toDouble() < 1) {
                            ToastUtil.show(this@MortgageMTFragment, "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        } else if (tab03.findViewById<EditText>(R.id.tab_et12).text.toString().toDouble() > 100) {
                            ToastUtil.show(this@MortgageMTFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT)
                        } else if (tab03.findViewById<EditText>(R.id.tab_et12).text.toString().toDouble() < 1) {
                            ToastUtil.show(this@MortgageMTFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        } else if (tab03.findViewById<EditText>(R.id.tab_et11).text.toString().toInt() > 30) {
                            ToastUtil.show(this@MortgageMTFragment, "贷款期限最多30年！", Toast.LENGTH_SHORT)
                        } else {
                            // Both amount/rate pairs are filled here, and the single year field
                            // tab_et11 applies to the whole combination.
                            val mortgage = Mortgage(way3,
                                    tab03.findViewById<EditText>(R.id.tab_et09).text.toString(),
                                    tab03.findViewById<EditText>(R.id.tab_et10).text.toString(),
                                    tab03.findViewById<EditText>(R.id.tab_et12).text.toString(),
                                    tab03.findViewById<EditText>(R.id.tab_et13).text.toString(),
                                    tab03.findViewById<EditText>(R.id.tab_et11).text.toString())
                            toActivityResult(mortgage)
                        }
                    } else {
                        ToastUtil.show(this@MortgageMTFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                    }
                }
            }
        })

        // The order of insertion fixes each page's position.
        mViews.add(tab01)
        mViews.add(tab02)
        mViews.add(tab03)
        mAdapter = object : PagerAdapter() {
            // This only detaches the view. The instance stays in mViews, so later re-instantiation
            // adds the same view back, and its typed text and radio selection survive.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            // Always 3 once initFView has added the pages.
            override fun getCount(): Int {
                return mViews.size
            }

            // The page view itself is returned as the key object, which is what lets
            // isViewFromObject compare the two directly.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 == arg1
            }
        }
        viewPager.adapter = mAdapter

        // Swiping to a page keeps the header highlight in step with the page, in the same way a
        // button click does.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Reads viewPager.currentItem, which matches position once the page is selected.
            // Positions outside 0 to 2 would leave every button cleared.
            override fun onPageSelected(position: Int) {
                val currentItem = viewPager.currentItem
                updateDefault()
                when (currentItem) {
                    0 -> {
                        mor_btn_business.setBackgroundResource(R.drawable.bg_corner_home)
                        mor_btn_business.setTextColor(resources.getColor(R.color.white))
                    }
                    1 -> {
                        mor_btn_provident_fund.setBackgroundResource(R.drawable.bg_corner_home)
                        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.white))
                    }
                    2 -> {
                        mor_btn_combination.setBackgroundResource(R.drawable.bg_corner_home)
                        mor_btn_combination.setTextColor(resources.getColor(R.color.white))
                    }
                }
            }
        })
    }

    /**
     * Hands the validated Mortgage to MortgageResultMTActivity, with the hosting activity as the
     * starting context.
     */
    private fun toActivityResult(mortgage: Mortgage) {
        MortgageResultMTActivity.actionStart(requireActivity(), mortgage)
    }

    /**
     * Resets all three header buttons to the unselected text color with no background (resource
     * 0). Callers run this first and then highlight a single button, so exactly one stays
     * highlighted.
     */
    private fun updateDefault() {
        mor_btn_business.isSelected = false
        mor_btn_provident_fund.isSelected = false
        mor_btn_combination.isSelected = false
        mor_btn_business.setTextColor(resources.getColor(R.color.ef77))
        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.ef77))
        mor_btn_combination.setTextColor(resources.getColor(R.color.ef77))
        mor_btn_business.setBackgroundResource(0)
        mor_btn_provident_fund.setBackgroundResource(0)
        mor_btn_combination.setBackgroundResource(0)
    }
}
