/*
 * Stores QrData rows in the CachedQrData table and reads them back. The constructor builds four
 * reusable statement holders against the one RoomDatabase it is given. Each write method runs its
 * statement inside a transaction on that database: insert, delete by id, delete all, or delete by
 * scan flag. getAll runs a plain SELECT and turns each cursor row back into a QrData, reading
 * columns in the same order that insert binds them.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData;

public final class QrDao_Impl implements QrDao {
    /**
     * Database that every statement below is compiled against and whose transaction methods each
     * write call uses.
     */
    private final RoomDatabase __db;
    /**
     * Upsert adapter whose SQL and binding order must stay in step with the CachedQrData column
     * list.
     */
    private final EntityInsertionAdapter __insertionAdapterOfQrData;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQrData;
    /**
     * Shared holders let one compiled statement be reused across calls; acquire/release must be
     * paired or the statement is not handed back.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteConditional;

    public QrDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQrData = new EntityInsertionAdapter<QrData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id bound as 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id. For example, a new QrData with id 0 gets a fresh row, while id
                // 7 hits OR REPLACE and overwrites row 7.
                return "INSERT OR REPLACE INTO `CachedQrData`(`id`,`type`,`text`,`url`,`msg`,`emailId`,`emailSubject`,`emailBody`,`name`,`fullName`,`phnNumber`,`address`,`organisation`,`isScanned`,`filePath`,`timeStamp`,`urlType`,`phnType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QrData value) {
                // Bind positions follow the column list in createQuery: 1 is id, 2 is type, and so
                // on up to 18 for phnType.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getType());
                // Each string field is bound as SQL NULL when it is null, so bindString is only
                // called with a value.
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMsg());
                }
                if (value.getEmailId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEmailId());
                }
                if (value.getEmailSubject() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getEmailSubject());
                }
                if (value.getEmailBody() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getEmailBody());
                }
                if (value.getName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getName());
                }
                if (value.getFullName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFullName());
                }
                if (value.getPhnNumber() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPhnNumber());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAddress());
                }
                if (value.getOrganisation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getOrganisation());
                }
                final int _tmp;
                // The boolean is stored as an integer, true as 1 and false as 0; deleteConditional
                // and getAll rely on this encoding.
                _tmp = value.isScanned() ? 1 : 0;
                stmt.bindLong(14, _tmp);
                if (value.getFilePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFilePath());
                }
                if (value.getTimeStamp() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTimeStamp());
                }
                // The last two columns are ints widened to long for binding.
                stmt.bindLong(17, value.getUrlType());
                stmt.bindLong(18, value.getPhnType());
            }
        };
        this.__deletionAdapterOfQrData = new EntityDeletionOrUpdateAdapter<QrData>(__db) {
            @Override
            public String createQuery() {
                // Matches rows only by id, so the other fields of the passed QrData play no part
                // in what is deleted.
                return "DELETE FROM `CachedQrData` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QrData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row in one statement with no bound arguments.
                final String _query = "DELETE from cachedqrdata";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteConditional = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The single placeholder receives 1 or 0 from deleteConditional.
                final String _query = "Delete from cachedqrdata where isScanned=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final QrData qrData) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfQrData.insert(qrData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final QrData qrData) {
        __db.beginTransaction();
        try {
            // Deletes the row whose id matches; a QrData whose id is not in the table deletes
            // nothing and does not throw.
            __deletionAdapterOfQrData.handle(qrData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteConditional(final boolean donloaded) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConditional.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            // Uses the same 1/0 encoding as insert: deleteConditional(true) removes rows with
            // isScanned = 1, deleteConditional(false) those with 0.
            _tmp = donloaded ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteConditional.release(_stmt);
        }
    }

    @Override
    public List<QrData> getAll() {
        final String _sql = "SELECT * from cachedqrdata";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs outside any transaction, reading the table as it is at this moment.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // instead of reading a wrong index.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfEmailId = _cursor.getColumnIndexOrThrow("emailId");
            final int _cursorIndexOfEmailSubject = _cursor.getColumnIndexOrThrow("emailSubject");
            final int _cursorIndexOfEmailBody = _cursor.getColumnIndexOrThrow("emailBody");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
            final int _cursorIndexOfPhnNumber = _cursor.getColumnIndexOrThrow("phnNumber");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfOrganisation = _cursor.getColumnIndexOrThrow("organisation");
            final int _cursorIndexOfIsScanned = _cursor.getColumnIndexOrThrow("isScanned");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
            final int _cursorIndexOfUrlType = _cursor.getColumnIndexOrThrow("urlType");
            final int _cursorIndexOfPhnType = _cursor.getColumnIndexOrThrow("phnType");
            // Presized to the row count, so an empty table yields an empty list rather than null.
            final List<QrData> _result = new ArrayList<QrData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final QrData _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpEmailId;
                _tmpEmailId = _cursor.getString(_cursorIndexOfEmailId);
                final String _tmpEmailSubject;
                _tmpEmailSubject = _cursor.getString(_cursorIndexOfEmailSubject);
                final String _tmpEmailBody;
                _tmpEmailBody = _cursor.getString(_cursorIndexOfEmailBody);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpFullName;
                _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                final String _tmpPhnNumber;
                _tmpPhnNumber = _cursor.getString(_cursorIndexOfPhnNumber);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                final String _tmpOrganisation;
                _tmpOrganisation = _cursor.getString(_cursorIndexOfOrganisation);
                final boolean _tmpIsScanned;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsScanned);
                // Any nonzero stored value reads back as true.
                _tmpIsScanned = _tmp != 0;
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                final String _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
                final int _tmpUrlType;
                _tmpUrlType = _cursor.getInt(_cursorIndexOfUrlType);
                final int _tmpPhnType;
                _tmpPhnType = _cursor.getInt(_cursorIndexOfPhnType);
                // Argument order must match the QrData constructor and mirrors the column order
                // used in insert.
                _item = new QrData(_tmpId,_tmpType,_tmpText,_tmpUrl,_tmpMsg,_tmpEmailId,_tmpEmailSubject,_tmpEmailBody,_tmpName,_tmpFullName,_tmpPhnNumber,_tmpAddress,_tmpOrganisation,_tmpIsScanned,_tmpFilePath,_tmpTimeStamp,_tmpUrlType,_tmpPhnType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run in finally, so both happen even if
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
