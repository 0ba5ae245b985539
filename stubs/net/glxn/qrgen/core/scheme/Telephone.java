// Stand-in for the QRGen telephone scheme, written for this project: a number written as
// "tel:<number>".
package net.glxn.qrgen.core.scheme;

public class Telephone extends Schema {

    private String telephone;

    public Telephone() {
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String generateString() {
        return "tel:" + (telephone == null ? "" : telephone);
    }
}
