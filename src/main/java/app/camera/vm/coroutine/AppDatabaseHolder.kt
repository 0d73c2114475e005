/*
 * Creates the app's Room database on first use and returns it. Creation is locked on
 * AppDatabase.lock and stored in AppDatabase.instance, so all holders share one database.
 */
package app.camera.vm.coroutine

import androidx.room.Room
import app.camera.vm.vm.db.DatabaseCallback
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import com.ly.camera.cuterabbit.app.MTMyApplication
import com.ly.camera.cuterabbit.dao.AppDatabase

class AppDatabaseHolder(val dataSource: DataSource) {

    private val databaseLazy: AppDatabase by lazy {
        synchronized(AppDatabase.lock) {
            // Checking again under the lock means that if two holders start at once, only the
            // first builds the database. The second reuses it.
            if (AppDatabase.instance == null) {
                AppDatabase.instance = Room.databaseBuilder(
                    MTMyApplication.instance.applicationContext,
                    AppDatabase::class.java,
                    "_APP_DATABASE"
                )
                    .addCallback(DatabaseCallback())
                    .build()
            }
            return@lazy AppDatabase.instance!!
        }

    }

    fun getDatabase(): AppDatabase = databaseLazy
}
