/*
 * Wraps a list of LanguageInfo entries as one object; getLanguages returns the list passed in.
 */
package de.quavotix.cardcontest.api.beans.user;

import java.util.List;

public class Languages {

    private List<LanguageInfo> languages;

    public Languages(List<LanguageInfo> languages) {
        this.languages = languages;
    }

    public List<LanguageInfo> getLanguages() {
        return languages;
    }
}
