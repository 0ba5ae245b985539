/*
 * Builds the database helper that creates, opens and checks the schema of the single CachedQrData
 * table at version 3. It also registers change tracking for that table, clears it on request and
 * hands out one lazily created QrDao_Impl per database instance. The open helper calls
 * createAllTables on first creation and validateMigration after a version change. onOpen stores
 * the open database and starts the invalidation tracker before user callbacks run.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class QrDb_Impl extends QrDb {
    /**
     * volatile so the unsynchronised fast path in qrDao sees a fully built instance.
     */
    private volatile QrDao _qrDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // 3 is the schema version. The first string must equal the value createAllTables writes
        // into room_master_table, so that an existing file's stored schema can be matched against
        // this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Every column is declared NOT NULL, and id is the AUTOINCREMENT key that the
                // DAO's nullif(?, 0) relies on.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CachedQrData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT NOT NULL, `url` TEXT NOT NULL, `msg` TEXT NOT NULL, `emailId` TEXT NOT NULL, `emailSubject` TEXT NOT NULL, `emailBody` TEXT NOT NULL, `name` TEXT NOT NULL, `fullName` TEXT NOT NULL, `phnNumber` TEXT NOT NULL, `address` TEXT NOT NULL, `organisation` TEXT NOT NULL, `isScanned` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `timeStamp` TEXT NOT NULL, `urlType` INTEGER NOT NULL, `phnType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed key 42 together with OR REPLACE keeps exactly one identity row in
                // room_master_table.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cd8201a0bd97fa21b82179df46a778f7\")");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                // Drops only CachedQrData; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `CachedQrData`");
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so it is checked before
                // looping.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // mDatabase is set and the tracker initialised before user callbacks run, so those
                // callbacks see a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(final SupportSQLiteDatabase _db) {
                // Expected schema, sized for 18 columns; the last argument is the primary-key
                // position, 1 for id and 0 for all the others.
                final HashMap<String, TableInfo.Column> _columnsCachedQrData = new HashMap<String, TableInfo.Column>(18);
                _columnsCachedQrData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsCachedQrData.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsCachedQrData.put("text", new TableInfo.Column("text", "TEXT", true, 0));
                _columnsCachedQrData.put("url", new TableInfo.Column("url", "TEXT", true, 0));
                _columnsCachedQrData.put("msg", new TableInfo.Column("msg", "TEXT", true, 0));
                _columnsCachedQrData.put("emailId", new TableInfo.Column("emailId", "TEXT", true, 0));
                _columnsCachedQrData.put("emailSubject", new TableInfo.Column("emailSubject", "TEXT", true, 0));
                _columnsCachedQrData.put("emailBody", new TableInfo.Column("emailBody", "TEXT", true, 0));
                _columnsCachedQrData.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsCachedQrData.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0));
                _columnsCachedQrData.put("phnNumber", new TableInfo.Column("phnNumber", "TEXT", true, 0));
                _columnsCachedQrData.put("address", new TableInfo.Column("address", "TEXT", true, 0));
                _columnsCachedQrData.put("organisation", new TableInfo.Column("organisation", "TEXT", true, 0));
                _columnsCachedQrData.put("isScanned", new TableInfo.Column("isScanned", "INTEGER", true, 0));
                _columnsCachedQrData.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0));
                _columnsCachedQrData.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", true, 0));
                _columnsCachedQrData.put("urlType", new TableInfo.Column("urlType", "INTEGER", true, 0));
                _columnsCachedQrData.put("phnType", new TableInfo.Column("phnType", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCachedQrData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCachedQrData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCachedQrData = new TableInfo("CachedQrData", _columnsCachedQrData, _foreignKeysCachedQrData, _indicesCachedQrData);
                // Reads the table as it actually exists; any difference in names, types,
                // nullability or key from the expected schema throws.
                final TableInfo _existingCachedQrData = TableInfo.read(_db, "CachedQrData");
                if (! _infoCachedQrData.equals(_existingCachedQrData)) {
                    throw new IllegalStateException("Migration didn't properly handle CachedQrData(qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData).\n"
                            + " Expected:\n" + _infoCachedQrData + "\n"
                            + " Found:\n" + _existingCachedQrData);
                }
            }
        }, "cd8201a0bd97fa21b82179df46a778f7", "08ce21ab98c9bbea60595de17fa304a1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Change notifications cover only CachedQrData.
        return new InvalidationTracker(this, "CachedQrData");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CachedQrData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint and VACUUM run after the transaction ends; VACUUM is skipped
            // while an outer transaction is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public QrDao qrDao() {
        // Lock-free fast path; the second null check inside synchronized ensures only one
        // QrDao_Impl is ever built for this instance.
        if (_qrDao != null) {
            return _qrDao;
        } else {
            synchronized(this) {
                if(_qrDao == null) {
                    _qrDao = new QrDao_Impl(this);
                }
                return _qrDao;
            }
        }
    }
}
