// Stand-in for the QRGen vCard scheme, written for this project: a contact written as a
// vCard 3.0 text, skipping the fields that are not set.
package net.glxn.qrgen.core.scheme;

public class VCard extends Schema {

    private String name;
    private String phoneNumber;
    private String email;

    public VCard() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** For example "BEGIN:VCARD\nVERSION:3.0\nN:Jo\nFN:Jo\nTEL:123\nEMAIL:jo@x.org\nEND:VCARD". */
    @Override
    public String generateString() {
        StringBuilder text = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        if (isSet(name)) {
            text.append("N:").append(escape(name)).append('\n');
            text.append("FN:").append(escape(name)).append('\n');
        }
        if (isSet(phoneNumber)) {
            text.append("TEL:").append(escape(phoneNumber)).append('\n');
        }
        if (isSet(email)) {
            text.append("EMAIL:").append(escape(email)).append('\n');
        }
        return text.append("END:VCARD").toString();
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }

    /** vCard 3.0 text escapes: backslash, comma, semicolon and line breaks. */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == ',' || c == ';') {
                escaped.append('\\').append(c);
            } else if (c == '\n') {
                escaped.append("\\n");
            } else if (c != '\r') {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
