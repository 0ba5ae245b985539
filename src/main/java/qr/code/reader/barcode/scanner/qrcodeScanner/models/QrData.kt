/*
 * Holds one decoded QR record that Room stores as a row of the CachedQrData table, and that
 * Parcelize lets travel inside a Bundle or Intent. Text fields a record does not fill keep the
 * "DISCARD" default.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.models

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Leaving id at 0 makes Room assign a new key on insert.
 */
@Keep
@Entity(tableName = "CachedQrData")
@Parcelize
data class QrData(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var type: Int = 0,
    var text: String = "DISCARD",
    var url: String = "DISCARD",
    var msg: String = "DISCARD",
    var emailId: String = "DISCARD",
    var emailSubject: String = "DISCARD",
    var emailBody: String = "DISCARD",
    var name: String = "DISCARD",
    var fullName: String = "DISCARD",
    var phnNumber: String = "DISCARD",
    var address: String = "DISCARD",
    var organisation: String = "DISCARD",
    var isScanned: Boolean = true,
    var filePath: String = "",
    var timeStamp: String = "",
    var urlType: Int = 0,
    var phnType: Int = 0
) : Parcelable
