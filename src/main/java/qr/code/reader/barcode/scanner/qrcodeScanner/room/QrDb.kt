/*
 * Keeps one process-wide Room database in qrdata.db at schema version 3 and hands out its QrDao.
 * getInstance builds the database lazily under a class lock and caches it, while destroyInstance
 * only drops the cached reference, so the next call builds a new one. The two migrations add NOT
 * NULL columns with defaults when an older file is opened.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

@Database(entities = [QrData::class], version = 3)
abstract class QrDb : RoomDatabase() {

    abstract fun qrDao(): QrDao

    companion object {
        /**
         * Volatile lets the unlocked null check see an instance that another thread has just
         * stored.
         */
        @Volatile
        private var INSTANCE: QrDb? = null

        fun getInstance(context: Context): QrDb? {
            // This first check skips the lock once the database exists.
            if (INSTANCE == null) {
                synchronized(QrDb::class) {
                    // The chained migrations let a version 1 file upgrade step by step to version
                    // 3 while keeping its rows. A thread that waited here keeps the instance
                    // another thread built.
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext,
                        QrDb::class.java, "qrdata.db"
                    ).allowMainThreadQueries().addMigrations(MIGRATION_1_2, MIGRATION_2_3).build()
                }
            }
            return INSTANCE
        }

        fun destroyInstance() {
            INSTANCE = null
        }

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Old rows get an empty timeStamp, since a NOT NULL column added to existing rows
                // needs a default.
                database.execSQL("ALTER TABLE cachedqrdata ADD COLUMN timeStamp TEXT DEFAULT \"\" NOT NULL")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE cachedqrdata ADD COLUMN urlType INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE cachedqrdata ADD COLUMN phnType INTEGER DEFAULT 0 NOT NULL")
            }
        }

    }

}
