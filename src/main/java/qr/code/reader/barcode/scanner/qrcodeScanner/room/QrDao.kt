/*
 * Room queries for the cachedqrdata table: read all rows, insert, and delete one row, every row,
 * or rows whose isScanned matches the given flag.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

@Dao
interface QrDao {

    @Query("SELECT * from cachedqrdata")
    fun getAll(): List<QrData>

    /**
     * A row with an equal primary key is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(qrData: QrData)

    @Delete
    fun delete(qrData: QrData)

    @Query("DELETE from cachedqrdata")
    fun deleteAll()

    @Query("Delete from cachedqrdata where isScanned=:iscanned")
    fun deleteConditional(iscanned: Boolean)

}
