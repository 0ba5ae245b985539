// Stand-in for the MeCardParser of the "qrcardparsing" library, written for this project: reads
// "MECARD:N:...;TEL:...;EMAIL:...;ADR:...;;" into a MeCard.
package it.dramefen.library.mecard;

public final class MeCardParser {

    private static final String PREFIX = "MECARD:";

    private MeCardParser() {
    }

    /**
     * Fields are split on ';' and a key ends at the first ':'; a backslash makes the next
     * character plain text and is dropped. N, TEL, EMAIL and ADR are read, with keys in any case;
     * TEL may repeat, and for the others the first one counts. Empty values and other fields are
     * skipped.
     *
     * @throws IllegalArgumentException if the text does not start with "MECARD:"
     */
    public static MeCard parse(String text) {
        if (text == null || !text.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            throw new IllegalArgumentException("Not a MECARD: " + text);
        }
        MeCard card = new MeCard();
        String key = null;
        StringBuilder part = new StringBuilder();
        for (int i = PREFIX.length(); i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
                if (i < text.length()) {
                    part.append(text.charAt(i));
                }
            } else if (c == ':' && key == null) {
                key = part.toString();
                part.setLength(0);
            } else if (c == ';') {
                addField(card, key, part.toString());
                key = null;
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        addField(card, key, part.toString());
        return card;
    }

    private static void addField(MeCard card, String key, String value) {
        if (key == null || value.isEmpty()) {
            return;
        }
        String name = key.trim();
        if (name.equalsIgnoreCase("N")) {
            if (card.getName() == null) {
                card.setName(value);
            }
        } else if (name.equalsIgnoreCase("TEL")) {
            card.addTelephone(value);
        } else if (name.equalsIgnoreCase("EMAIL")) {
            if (card.getEmail() == null) {
                card.setEmail(value);
            }
        } else if (name.equalsIgnoreCase("ADR")) {
            if (card.getAddress() == null) {
                card.setAddress(value);
            }
        }
    }
}
