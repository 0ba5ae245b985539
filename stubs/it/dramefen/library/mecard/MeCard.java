// Stand-in for the MeCard class of the "qrcardparsing" library, written for this project: the
// contact fields read from a MECARD text; a field that was absent is null.
package it.dramefen.library.mecard;

import java.util.ArrayList;
import java.util.List;

public class MeCard {

    private String name;
    private String email;
    private String address;
    private final List<String> telephones = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Every TEL value in the order given; empty when there was none. */
    public List<String> getTelephones() {
        return telephones;
    }

    public void addTelephone(String telephone) {
        telephones.add(telephone);
    }
}
