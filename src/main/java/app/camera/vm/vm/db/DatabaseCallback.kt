/*
 * Room callback that logs the schema version, under the AppDatabase tag, when the database is
 * first created.
 */
package app.camera.vm.vm.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        Log.i("AppDatabase", "created at version ${db.version}")
    }
}
