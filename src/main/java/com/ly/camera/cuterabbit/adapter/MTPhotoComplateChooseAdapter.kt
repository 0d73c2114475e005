/*
 * Lists pages as MTPhotoAlbumBean rows, each with its picture and a choose mark. The beans' own
 * choose flags are the selection state: updateItems and updateAllItems change them in place and
 * then refresh the affected rows.
 */
package com.ly.camera.cuterabbit.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTPhotoAlbumBean

/** The document's pages in batch mode, each with its choose mark. */
class MTPhotoComplateChooseAdapter(private val mContext: Context) :
    BaseQuickAdapter<MTPhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_choose) {
    init {
        // Registers tv_child_choose so that taps on it reach the adapter's child click listener,
        // which can pass the position on to updateItems.
        addChildClickViewIds(R.id.tv_child_choose)
    }

    override fun convert(holder: BaseViewHolder, item: MTPhotoAlbumBean) {
        Glide.with(mContext).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        // The mark is set from isChoose on every bind, so a recycled row never keeps another
        // page's mark.
        holder.getView<TextView>(R.id.tv_child_choose).isSelected = item.isChoose
    }

    /** Toggles the page's choice. */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /**
     * Gives every page the same choice and redraws all rows at once. On an empty list nothing
     * changes.
     */
    fun updateAllItems(choose: Boolean) {
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }
}
