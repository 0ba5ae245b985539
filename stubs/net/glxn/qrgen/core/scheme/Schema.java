// Stand-in for the scheme base class of the QRGen library, written for this project: a value
// that knows the text a QR code of its kind holds.
package net.glxn.qrgen.core.scheme;

public abstract class Schema {

    /** The text to encode, such as "tel:+15551234". */
    public abstract String generateString();

    @Override
    public String toString() {
        return generateString();
    }
}
