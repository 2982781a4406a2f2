package app.ui3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.di.ViewModelKeys;
import app.inject.ViewModelInjector;
import app.lifecycle.ViewModelStoreOwner2;
import app.skin2.SkinPackageLoader;

/**
 * 提供 ViewModel 键映射：各 ViewModel 的完整类名均映射为 true
 */
public final class ViewModelModule implements HiltInterface, ScreenMarker, ViewModelStoreOwner2, dagger.hilt.android.internal.lifecycle.b, ViewModelInjector {
    public final ComponentRegistry component;
    public final ComponentBinding module;

    public ViewModelModule(ComponentRegistry component, ComponentBinding module) {
        this.component = component;
        this.module = module;
    }

    /**
     * Builds a new map on every call. Keys are class names as plain strings, so renaming or moving
     * a view model class is not caught by the compiler.
     */
    public final ViewModelKeys getViewModelKeys() {
        SkinPackageLoader skinPackageLoader = new SkinPackageLoader(22);
        Boolean bool = true;
        // LinkedHashMap keeps the insertion order shown below.
        Map entries = (LinkedHashMap) skinPackageLoader.map;
        entries.put("com.valmetia.newime.feature.home.HomeViewModel", bool);
        entries.put("com.valmetia.newime.feature.member.MemberViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.MinePageViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.MineViewModel", bool);
        entries.put("com.valmetia.newime.feature.mine.PersonalProfileViewModel", bool);
        entries.put("com.valmetia.newime.feature.settings.SettingsViewModel", bool);
        entries.put("com.valmetia.newime.feature.tutorial.TutorialViewModel", bool);
        // The returned map is read-only, so callers cannot add keys.
        Map map = entries.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(entries);
        return new ViewModelKeys(map);
    }
}
