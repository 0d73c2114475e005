package com.ly.camera.cuterabbit.ui.mortgage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_mortgage_result.*

/**
 * Shows the repayment plan for the Mortgage passed in the "mortgage" extra. The combination page's
 * request is computed as a business part and a fund part, each at its own rate, and the two are
 * added.
 */
class MortgageResultMTActivity : MTBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_mortgage_result

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        StatusBarUtil.darkMode(this, true)
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initD() {
        val mortgage = intent.getSerializableExtra("mortgage") as Mortgage
        val result = calculate(mortgage)
        tv_way.text = "还款方式：" + mortgage.way
        if (mortgage.way == "等额本金") {
            tv_month_pay.text = "首月月供：" + format(result.monthPay) + "元"
            tv_month_decrease.text = "每月递减：" + format(result.monthDecrease) + "元"
            tv_month_decrease.visibility = View.VISIBLE
        } else {
            tv_month_pay.text = "每月月供：" + format(result.monthPay) + "元"
            tv_month_decrease.visibility = View.GONE
        }
        tv_interest.text = "总利息：" + format(result.interest) + "元"
        tv_total.text = "还款总额：" + format(result.total) + "元"
        tv_months.text = "还款月数：" + result.months
    }

    private fun format(value: Double): String = String.format("%.2f", value)

    companion object {
        fun actionStart(activity: Activity, mortgage: Mortgage) {
            val intent = Intent(activity, MortgageResultMTActivity::class.java)
            intent.putExtra("mortgage", mortgage)
            activity.startActivity(intent)
        }

        /**
         * Adds up the parts the Mortgage fills: the business pair, the fund pair, or both. All
         * money values are in yuan; monthPay is the first month's payment for 等额本金.
         */
        fun calculate(mortgage: Mortgage): MortgageResult {
            val months = mortgage.years.toInt() * 12
            var result = MortgageResult(0.0, 0.0, 0.0, 0.0, months)
            if (mortgage.businessAmount != null && mortgage.businessRate != null) {
                result = result.add(calculatePart(mortgage.way, mortgage.businessAmount, mortgage.businessRate, months))
            }
            if (mortgage.fundAmount != null && mortgage.fundRate != null) {
                result = result.add(calculatePart(mortgage.way, mortgage.fundAmount, mortgage.fundRate, months))
            }
            return result
        }

        // amount in units of 10,000 yuan, rate in percent per year.
        private fun calculatePart(way: String, amount: String, rate: String, months: Int): MortgageResult {
            val principal = amount.toDouble() * 10000
            val monthRate = rate.toDouble() / 100 / 12
            return if (way == "等额本金") {
                val monthPrincipal = principal / months
                val interest = principal * monthRate * (months + 1) / 2
                MortgageResult(monthPrincipal + principal * monthRate, monthPrincipal * monthRate,
                        interest, principal + interest, months)
            } else {
                // With a 0 % rate the annuity formula divides 0 by 0; the payment is then just the
                // principal spread over the months.
                val monthPay = if (monthRate == 0.0) {
                    principal / months
                } else {
                    val pow = Math.pow(1 + monthRate, months.toDouble())
                    principal * monthRate * pow / (pow - 1)
                }
                val total = monthPay * months
                MortgageResult(monthPay, 0.0, total - principal, total, months)
            }
        }
    }
}

/** One repayment plan, money in yuan. monthDecrease is 0 for 等额本息. */
data class MortgageResult(
    val monthPay: Double,
    val monthDecrease: Double,
    val interest: Double,
    val total: Double,
    val months: Int
) {
    fun add(other: MortgageResult): MortgageResult {
        return MortgageResult(monthPay + other.monthPay, monthDecrease + other.monthDecrease,
                interest + other.interest, total + other.total, months)
    }
}
