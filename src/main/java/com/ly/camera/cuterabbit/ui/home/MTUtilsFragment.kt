package com.ly.camera.cuterabbit.ui.home

import android.content.Intent
import android.view.View
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseFragment
import com.ly.camera.cuterabbit.ui.camera.MTCameraNewActivity
import com.ly.camera.cuterabbit.ui.mortgage.MortgageMTFragment
import com.ly.camera.cuterabbit.util.RxUtils
import kotlinx.android.synthetic.main.fragment_utils.*

/**
 * The utils tab: four entries open the document camera with their contentType, and 房贷计算 shows
 * the mortgage calculator below the entries.
 */
class MTUtilsFragment : MTBaseFragment() {
    private var mortgageFragment: MortgageMTFragment? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_utils
    }

    override fun initFView() {
        // The entries open the camera with contentType 0 拍照识字, 1 添加水印, 2 红酒识别, 3 扫描二维码.
        listOf(tv_pzsz, tv_tjsy, tv_hjsb, tv_smewm).forEachIndexed { contentType, entry ->
            RxUtils.doubleClick(entry, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    toCamera(contentType)
                }
            })
        }
        RxUtils.doubleClick(tv_fdjs, object : RxUtils.OnEvent {
            override fun onEventClick() {
                fl_mortgage.visibility = View.VISIBLE
                // Added only once; later clicks just keep it shown with its typed input.
                if (mortgageFragment == null) {
                    mortgageFragment = MortgageMTFragment()
                    childFragmentManager.beginTransaction()
                        .add(R.id.fl_mortgage, mortgageFragment!!)
                        .commit()
                }
            }
        })
    }

    override fun initFData() {

    }

    // contentType 0 拍照识字, 1 添加水印, 2 红酒识别, 3 扫描二维码.
    private fun toCamera(contentType: Int) {
        val intent = Intent(requireActivity(), MTCameraNewActivity::class.java)
        intent.putExtra("contentType", contentType)
        startActivity(intent)
    }
}
