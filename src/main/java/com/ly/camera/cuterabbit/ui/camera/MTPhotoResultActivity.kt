/*
 * Shows the outcome of one of two recognition flows on a single screen. The Intent's "typeResult"
 * extra decides which result object is read: a ResultResponse under "redWineResult" or a
 * ResultsResponse under "businessLicenseResult". It also decides which title is shown. initV then
 * builds a labelled, newline-separated text from that object's non-empty fields and puts it in
 * tv_photo_result_message. The back button returns result code 779 to the launching activity and
 * closes the screen.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.os.Bundle
import android.text.TextUtils
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.ResultResponse
import com.ly.camera.cuterabbit.bean.ResultsResponse
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_mtphoto_result.*

class MTPhotoResultActivity : MTBaseActivity() {

    // A value of 0 selects the wine path and 1 the business licence path. Any other value leaves
    // both result fields null, the title untouched and the message empty.
    private var type = 0
    // Filled only when type is 0; otherwise it stays null and the wine branch is never entered.
    private var redWineResult: ResultResponse? = null
    // Filled only when type is 1; otherwise it stays null.
    private var businessLicenseResult: ResultsResponse? = null

    override fun setLayoutId(): Int = R.layout.activity_mtphoto_result

    override fun initV(bundle: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,ll_result_top_title)
        StatusBarUtil.darkMode(this, false)
        if (intent != null) {
            // A missing extra defaults to 0, so an Intent without "typeResult" takes the wine
            // path.
            type = intent.getIntExtra("typeResult", 0)
            when (type) {
                0 -> {
                    // The cast is non-nullable. If "redWineResult" is absent or holds another
                    // type, the cast throws while the activity is being set up.
                    redWineResult =
                        intent.getSerializableExtra("redWineResult") as ResultResponse
                    tv_title.text = "红酒识别"
                }
                1 -> {
                    // Same rule as the wine branch: this extra must be present and of type
                    // ResultsResponse whenever typeResult is 1.
                    businessLicenseResult =
                        intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                    tv_title.text = "营业执照识别"
                }
            }
        }
        iv_back.setOnClickListener {
            // The fixed code 779 is what the launching activity receives in its activity result
            // callback when the user leaves with this button.
            setResult(779)
            finish()
        }
        // Holds one "label：value" line per non-empty field, in the fixed order below. For example,
        // wineNameCn "A", countryCn null and regionCn "B" give "红酒名称：A\n产地：B\n".
        var message = ""
        when (type) {
            0 -> {
                // TextUtils.isEmpty is true for both null and "". A null redWineResult makes every
                // ?. chain yield null, so every wine line is skipped.
                if (!TextUtils.isEmpty(redWineResult?.wineNameCn)) {
                    // This line assigns instead of appending. That is equivalent here because
                    // message is still empty at this point.
                    message = "红酒名称：" + redWineResult?.wineNameCn +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.countryCn)) {
                    message = message + "国家：" + redWineResult?.countryCn +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.regionCn)) {
                    message = message + "产地：" + redWineResult?.regionCn +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.subRegionCn)) {
                    message = message + "子产地：" +
                        redWineResult?.subRegionCn + '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.wineryCn)) {
                    message = message + "酒庄名：" + redWineResult?.wineryCn +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.classifyByColor)) {
                    message = message + "酒类型：" +
                        redWineResult?.classifyByColor +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.classifyBySugar)) {
                    message = message + "糖分类型：" +
                        redWineResult?.classifyBySugar +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.color)) {
                    message =
                        message + "色泽：" + redWineResult?.color +
                            '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.grapeCn)) {
                    message = message + "葡萄品种：" +
                        redWineResult?.grapeCn +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.tasteTemperature)) {
                    message = message + "品尝温度：" +
                        redWineResult?.tasteTemperature +
                        '\n'
                }
                if (!TextUtils.isEmpty(redWineResult?.description)) {
                    message = message + "酒品描述：" +
                        redWineResult?.description + '\n'
                }
            }
            1 -> {
                // Each licence entry is an object whose getWords() carries the recognised text. A
                // null entry and null or empty words both skip the line.
                if (!TextUtils.isEmpty(businessLicenseResult?.get社会信用代码()?.getWords())) {
                    // As in the wine branch, the first field assigns; message is still empty here.
                    message =
                        "社会信用代码：" +
                            businessLicenseResult?.get社会信用代码()?.getWords() +
                            '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get组成形式()?.getWords())) {
                    message = message + "组成形式：" +
                        businessLicenseResult?.get组成形式()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get经营范围()?.getWords())) {
                    message = message + "经营范围：" +
                        businessLicenseResult?.get经营范围()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get成立日期()?.getWords())) {
                    message = message + "成立日期：" +
                        businessLicenseResult?.get成立日期()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get法人()?.getWords())) {
                    message = message + "法人：" +
                        businessLicenseResult?.get法人()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get注册资本()?.getWords())) {
                    message = message + "注册资本：" +
                        businessLicenseResult?.get注册资本()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get证件编号()?.getWords())) {
                    message = message + "证件编号：" +
                        businessLicenseResult?.get证件编号()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get地址()?.getWords())) {
                    message = message + "地址：" +
                        businessLicenseResult?.get地址()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get单位名称()?.getWords())) {
                    message = message + "单位名称：" +
                        businessLicenseResult?.get单位名称()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get有效期()?.getWords())) {
                    message = message + "有效期：" +
                        businessLicenseResult?.get有效期()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get核准日期()?.getWords())) {
                    message = message + "核准日期：" +
                        businessLicenseResult?.get核准日期()?.getWords() +
                        '\n'
                }
                if (!TextUtils.isEmpty(businessLicenseResult?.get类型()?.getWords())) {
                    message = message + "类型：" +
                        businessLicenseResult?.get类型()?.getWords() +
                        '\n'
                }
            }
        }
        // Stays blank when no field has text or when type matched neither branch. Each non-empty
        // line ends with '\n', so the text ends with a trailing newline.
        tv_photo_result_message.text = message
    }

    // Nothing is loaded here; all content comes from the Intent and is shown in initV.
    override fun initD() {
    }
}
