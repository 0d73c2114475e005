/*
 * Binds each FileDaoBean in the list to one item_folder row and writes only its name into tv_name.
 * No other field of the bean appears in the row.
 */
package com.ly.camera.cuterabbit.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.docs.db.model.filedao.FileDaoBean
import com.ly.camera.cuterabbit.R

/** Folder rows of the save dialog. */
class MTFolderAdapter(val mContext: Context) : BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.item_folder) {
    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_name, item.name)
    }
}
