/*
 * Shows each picture path of the preview pager as one item_photo_preview page.
 */
package com.ly.camera.cuterabbit.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.camera.cuterabbit.R

/** The preview pager's pages, one picture path each. */
class MTPhotoPreviewAdapter(private val mContext: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_preview) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Glide loads the path into iv_photo and ties the load to mContext's lifecycle.
        Glide.with(mContext).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
