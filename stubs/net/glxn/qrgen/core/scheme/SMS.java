// Stand-in for the QRGen SMS scheme, written for this project: a number and message written as
// "smsto:<number>:<subject>", or "smsto:<number>" with no message.
package net.glxn.qrgen.core.scheme;

public class SMS extends Schema {

    private String number;
    private String subject;

    public SMS() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String generateString() {
        String text = "smsto:" + (number == null ? "" : number);
        if (subject != null && !subject.isEmpty()) {
            text += ":" + subject;
        }
        return text;
    }
}
