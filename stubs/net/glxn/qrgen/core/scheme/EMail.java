// Stand-in for the QRGen e-mail scheme, written for this project: an address written as
// "mailto:<email>".
package net.glxn.qrgen.core.scheme;

public class EMail extends Schema {

    private String email;

    public EMail() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String generateString() {
        return "mailto:" + (email == null ? "" : email);
    }
}
