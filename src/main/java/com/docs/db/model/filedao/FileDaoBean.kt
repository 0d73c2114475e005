package com.docs.db.model.filedao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved document or folder. A folder keeps its children as JSON in fileDaoBeans; images holds
 * the page paths as a JSON array; status is the level the entry was saved at.
 */
@Entity
class FileDaoBean {
    @PrimaryKey(autoGenerate = true)
    var photoId: Int = 0
    var name: String? = null
    var time: Long? = null
    var status: Int = 0
    var type: Int = 0
    var cardType: String? = null
    var images: String? = null
    var fileDaoBeans: String? = null
    var updateStatus: Boolean = false
    var isUpload: Boolean = false
}
