package app.camera.vm.coroutine

import androidx.room.Room
import app.camera.vm.vm.db.DatabaseCallback
import app.camera.vm.vm.repository.db.repository.db.CameraRepository
import com.ly.camera.cuterabbit.app.MTMyApplication
import com.ly.camera.cuterabbit.dao.AppDatabase

class AppDatabaseHolder(private val cameraRepositor: CameraRepository) {

    private val databaseLazy: AppDatabase by lazy {
        // The shared lock and null check keep one database per process, even when several holders
        // exist; each holder's lazy only caches that shared instance.
        synchronized(AppDatabase.lock) {
            if (AppDatabase.instance == null) {
                AppDatabase.instance = Room.databaseBuilder(
                    MTMyApplication.instance.requestFeedback(),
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
