package de.quavotix.cardcontest.api.beans.user;

/**
 * One language the server offers: its code (sent when changing the language) and its own name.
 */
public class LanguageInfo {

    private String code;
    private String nativeName;

    public LanguageInfo(String code, String nativeName) {
        this.code = code;
        this.nativeName = nativeName;
    }

    public String getCode() {
        return code;
    }

    public String getNativeName() {
        return nativeName;
    }
}
