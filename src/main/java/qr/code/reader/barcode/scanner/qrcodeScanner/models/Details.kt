/*
 * Pairs a mutable title string with a mutable detail string.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.models

class Details(var title: String, var detail: String)
