/*
 * Room database with one FileDaoBean table at schema version 1 and two DAOs, one for writes and
 * one for reads. Room generates their code from the annotations.
 */
package com.ly.camera.cuterabbit.dao

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import com.docs.db.model.filedao.FileDaoBean

@Database(entities = [FileDaoBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun photoDao(): PhotoDao
    abstract fun fileDao(): FileDao

    companion object {
        val lock = Any()
        var instance: AppDatabase? = null
    }
}

@Dao
interface PhotoDao {
    @Insert
    suspend fun insert(bean: FileDaoBean): Long

    @Update
    suspend fun update(bean: FileDaoBean)

    @Delete
    suspend fun delete(bean: FileDaoBean)
}

@Dao
interface FileDao {
    @Query("SELECT * FROM FileDaoBean WHERE photoId = :id")
    suspend fun queryFile(id: Int): FileDaoBean?

    @Query("SELECT * FROM FileDaoBean")
    suspend fun getAll(): List<FileDaoBean>
}
