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
        RxUtils.doubleClick(tv_pzsz, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(0)
            }
        })
        RxUtils.doubleClick(tv_tjsy, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(1)
            }
        })
        RxUtils.doubleClick(tv_hjsb, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(2)
            }
        })
        RxUtils.doubleClick(tv_smewm, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }
        })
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
