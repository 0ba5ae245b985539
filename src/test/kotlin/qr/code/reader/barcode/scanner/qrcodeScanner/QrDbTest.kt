/*
 * Checks the Room database behind the code history. getInstance must give the generated QrDb_Impl
 * at schema version 3 in the file qrdata.db, and the dao must insert with replace on an existing
 * id, delete by isScanned flag, by row and all at once. Files written at versions 1 and 2 must
 * open at version 3 with their rows kept. The migration test writes the old table by hand with raw
 * SQLite before the dao first opens the file.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.database.sqlite.SQLiteDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb_Impl

class QrDbTest : AppTest() {

    @Test
    fun daoInsertsReplacesAndDeletes() {
        val db = QrDb.getInstance(app)!!
        assertTrue(db is QrDb_Impl)
        assertEquals(3, db.openHelper.writableDatabase.version)
        assertTrue(app.getDatabasePath("qrdata.db").exists())

        dao.insert(row(scanned = true))
        dao.insert(row(type = 3, scanned = false))
        val (scanned, created) = dao.getAll()
        // An id of 0 would mean the autoincrement key was not assigned.
        assertTrue(scanned.id != 0 && created.id != 0)
        assertNotEquals(scanned.id, created.id)
        // Inserting with an id that already exists replaces that row; the list stays at two rows
        // in insertion order.
        dao.insert(scanned.copy(text = "changed"))
        assertEquals(listOf(scanned.copy(text = "changed"), created), dao.getAll())

        // deleteConditional(false) removes only unscanned rows, and deleteConditional(true) only
        // scanned ones.
        dao.deleteConditional(false)
        assertEquals(listOf(scanned.id), dao.getAll().map { it.id })
        dao.insert(row(scanned = false))
        dao.deleteConditional(true)
        assertEquals(listOf(false), dao.getAll().map { it.isScanned })
        dao.delete(dao.getAll()[0])
        assertTrue(dao.getAll().isEmpty())
        dao.insert(row())
        dao.insert(row(scanned = false))
        dao.deleteAll()
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun versionOneAndTwoFilesUpgradeKeepingTheirRows() {
        // The two old schemas differ only in the timeStamp column, which version 2 adds.
        for (version in 1..2) {
            val file = app.getDatabasePath("qrdata.db")
            file.parentFile!!.mkdirs()
            val texts = listOf("text", "url", "msg", "emailId", "emailSubject", "emailBody", "name", "fullName",
                "phnNumber", "address", "organisation", "filePath") + (if (version == 2) listOf("timeStamp") else listOf())
            SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
                old.execSQL("CREATE TABLE `CachedQrData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, " +
                    texts.joinToString("") { "`$it` TEXT NOT NULL, " } + "`isScanned` INTEGER NOT NULL)")
                // Row id 7, type 2, isScanned 1, and each text column holds "old <column>", so the
                // read-back shows which column landed where.
                old.execSQL("INSERT INTO CachedQrData (id, type, isScanned, ${texts.joinToString()}) VALUES (?, ?, ?${", ?".repeat(texts.size)})",
                    (listOf<Any>(7, 2, 1) + texts.map { "old $it" }).toTypedArray())
                old.version = version
            }
            val row = dao.getAll().single()
            assertEquals(listOf(7, 2, true, "old url", "old filePath"), listOf(row.id, row.type, row.isScanned, row.url, row.filePath))
            // Columns missing from the old schema come back with defaults: empty timeStamp for
            // version 1, and 0 for urlType and phnType in both.
            assertEquals(listOf(if (version == 2) "old timeStamp" else "", 0, 0), listOf(row.timeStamp, row.urlType, row.phnType))
            assertEquals(3, QrDb.getInstance(app)!!.openHelper.writableDatabase.version)
            // Closing and deleting the file lets the next round build a fresh old-version file at
            // the same path.
            closeDb()
            app.deleteDatabase("qrdata.db")
        }
    }
}
