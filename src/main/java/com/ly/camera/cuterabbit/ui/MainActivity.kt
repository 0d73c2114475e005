/*
 * Hosts a bottom tab bar that switches between a home fragment and a utilities fragment in one
 * shared container, and exits only on a quick double back press. initV creates the home fragment,
 * shows it through setDefaultFragment, wires the first two tabs and starts AuthService.getAuth on
 * a new thread. Each tab click follows the same order: hide every created fragment, reset all
 * three tabs through updateDefault, then add the target fragment on first use or show it later,
 * style its tab as selected and commit. A tab's isSelected flag holds the current-tab state and
 * makes a repeat tap do nothing.
 */
package com.ly.camera.cuterabbit.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.ui.home.HomeFragmentMT
import com.ly.camera.cuterabbit.ui.home.MTUtilsFragment
import com.ly.camera.cuterabbit.util.AuthService
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : MTBaseActivity() {
    val handler = android.os.Handler()
    // Time of the last back press that showed the exit toast. It is zero until then, so the first
    // press always shows the toast.
    private var firstTime: Long = 0
    var loadTime: Long = 0
    var isbz: Boolean = false
    // Each fragment is created lazily and then kept. After the first add, transactions only hide
    // and show it, so a fragment is never added twice.
    private var homeFragment: HomeFragmentMT? = null
    private var utilsFragment: MTUtilsFragment? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initD() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 隐藏所有Fragment
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        // Only fragments already created are hidden, because a null reference was never added. The
        // caller commits the transaction.
        if (null != homeFragment) {
            fragmentTransaction.hide(homeFragment as HomeFragmentMT)
        }
        if (null != utilsFragment) {
            fragmentTransaction.hide(utilsFragment as MTUtilsFragment)
        }
    }

//    屏蔽主页传值
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {

    }
    /**
     * 初始化碎片
     */
    private fun setDefaultFragment() {
        ImmersionBar
            .with(this@MainActivity)
            .statusBarDarkFont(true, 0.2f)
            .init()
        // Requires homeFragment to be set first, as initV does, or the !! throws. Marking the
        // first tab selected below makes a later tap on it return early.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.rl_main_fragment, homeFragment!!)
        transaction.commit()
        tv_one.setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        iv_one.setImageResource(R.mipmap.tab_bottom_home_pre)
        ll_one.isSelected = true
    }

    /**
     * 恢复默认状态
     */
    private fun updateDefault() {
        // Clears selection, text colour and icon on all three tabs, so each click handler only has
        // to style the tab it selects.
        ll_one.isSelected = false
        ll_three.isSelected = false
        ll_two.isSelected = false
        ll_bot.setBackgroundColor(resources.getColor(R.color.bac_color))
        tv_one.setTextColor(resources.getColor(R.color.home_bottom_tx_color))
        tv_two.setTextColor(resources.getColor(R.color.home_bottom_tx_color))
        tv_three.setTextColor(resources.getColor(R.color.home_bottom_tx_color))
        iv_one.setImageResource(R.mipmap.tab_bottom_home)
        iv_two.setImageResource(R.mipmap.tab_bottom_utils)
        iv_three.setImageResource(R.mipmap.tab_bottom_shou_cang)
    }

    override fun initV(savedInstanceState: Bundle?) {
        ImmersionBar
            .with(this@MainActivity)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.white_bac_1)
            .init()
        loadTime = System.currentTimeMillis()
        if (homeFragment == null)
            homeFragment = HomeFragmentMT()
        setDefaultFragment()
        ll_one.setOnClickListener {
            // A tap on the tab already shown returns before any transaction is started.
            if (ll_one.isSelected)
                return@setOnClickListener
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)
            updateDefault()
            ImmersionBar
                .with(this@MainActivity)
                .statusBarDarkFont(true, 0.2f)
                .init()
            // initV has already set homeFragment, so this path normally shows it. The add branch
            // covers only a null reference.
            if (null == homeFragment) {
                homeFragment = HomeFragmentMT()
                fragmentTransaction.add(R.id.rl_main_fragment, homeFragment!!)
            } else {
                fragmentTransaction.show(homeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
            iv_one.setImageResource(R.mipmap.tab_bottom_home_pre)
            ll_one.isSelected = true
            fragmentTransaction.commit()
        }
        ll_two.setOnClickListener {
            if (ll_two.isSelected)
                return@setOnClickListener

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)
            updateDefault()
            ImmersionBar
                .with(this@MainActivity)
                .statusBarDarkFont(true, 0.2f)
                .init()
            // The first visit adds the utilities fragment to the shared container. Later visits
            // only show the existing instance.
            if (null == utilsFragment) {
                utilsFragment = MTUtilsFragment()
                fragmentTransaction.add(R.id.rl_main_fragment, utilsFragment!!)
            } else {
                fragmentTransaction.show(utilsFragment!!)
            }
            tv_two.setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
            iv_two.setImageResource(R.mipmap.tab_bottom_utils_pre)
            ll_two.isSelected = true
            fragmentTransaction.commit()
        }
        // getAuth runs on a plain new thread, off the main thread, each time initV runs. Nothing
        // here waits for it or reads a result.
        Thread {
            AuthService.getAuth()
        }.start()
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Two presses within 2000 ms exit. For example, a press at 10000 and the next at 11500
        // give a gap of 1500, so finish runs. If the next press comes at 12500, the gap is 2500,
        // so the toast shows again and firstTime resets.
        if (secondTime - firstTime > 2000) {

            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token matches everything, so every pending callback and message on this handler
        // is dropped.
        handler.removeCallbacksAndMessages(null)
    }
}
