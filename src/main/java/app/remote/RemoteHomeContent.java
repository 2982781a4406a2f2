/*
 * Bundles home screen data (tabs, theme skins, voice readings and phrase groups) in a value holder
 * with final fields and field-by-field equals.
 */
package app.remote;

import app.config2.ThemeSkinsConfig;
import java.util.ArrayList;

public final class RemoteHomeContent {
    public final ArrayList phraseGroups;
    public final ArrayList tabs;
    public final ThemeSkinsConfig themeSkins;
    public final ArrayList voiceReadings;

    /**
     * Stores the given references directly, with no copy and no null check.
     */
    public RemoteHomeContent(ArrayList tabs, ThemeSkinsConfig themeSkins, ArrayList voiceReadings, ArrayList phraseGroups) {
        this.tabs = tabs;
        this.themeSkins = themeSkins;
        this.voiceReadings = voiceReadings;
        this.phraseGroups = phraseGroups;
    }

    @Override
    public final boolean equals(Object obj) {
        // An identical object returns true at once. Otherwise all four fields must be equal, and a
        // null field in this object throws NullPointerException.
        if (this != obj) {
            if (!(obj instanceof RemoteHomeContent)) {
                return false;
            }
            RemoteHomeContent content = (RemoteHomeContent) obj;
            if (!tabs.equals(content.tabs)) {
                return false;
            }
            if (!themeSkins.equals(content.themeSkins)) {
                return false;
            }
            if (!voiceReadings.equals(content.voiceReadings)) {
                return false;
            }
            if (!phraseGroups.equals(content.phraseGroups)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the field hashes with multiplier 31, but hashes themeSkins.getThemes() rather than
        // themeSkins itself. For example, hashes 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810.
        return phraseGroups.hashCode() + ((voiceReadings.hashCode() + (themeSkins.getThemes().hashCode() + tabs.hashCode() * 31) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "RemoteHomeContent(tabs=" + tabs + ", themeSkins=" + themeSkins + ", voiceReadings=" + voiceReadings + ", phraseGroups=" + phraseGroups + ")";
    }
}
