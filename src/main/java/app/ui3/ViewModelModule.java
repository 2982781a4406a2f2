/*
 * Keeps the component passed to it and supplies the view-model key set through getViewModelKeys,
 * with the class names fixed in code.
 */
package app.ui3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.di.ViewModelKeys;

/**
 * 提供 ViewModel 键映射：各 ViewModel 的完整类名均映射为 true
 */
public final class ViewModelModule implements HiltInterface, ScreenMarker {
    public final RecomposeModifier0 appComponent;

    public ViewModelModule(RecomposeModifier0 appComponent) {
        this.appComponent = appComponent;
    }

    /**
     * Builds a fresh map on every call, keeps insertion order, and wraps it read-only before
     * handing it to ViewModelKeys.
     */
    public final ViewModelKeys getViewModelKeys() {
        Boolean bool = true;
        Map entries = new LinkedHashMap();
        // The names are plain strings, so renaming or moving one of these classes is not caught at
        // compile time, and this list must be edited by hand.
        entries.put("com.valmetia.newime.feature.home.HomeViewModel", bool);
        entries.put("com.valmetia.newime.feature.member.MemberViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.MinePageViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.MineViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.PersonalProfileViewModel", bool);
        entries.put("com.valmetia.newime.feature.settings.SettingsViewModel", bool);
        entries.put("com.valmetia.newime.feature.tutorial.TutorialViewModel", bool);
        Map map = entries.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(entries);
        return new ViewModelKeys(map);
    }
}
