/*
 * Calls getMergedConfig on every invoke instead of caching, and returns one value chosen by mode.
 */
package app.ui3;

import app.config2.AppConfigRepository;

import kotlin.jvm.functions.Function0;

// 按 mode 从合并后的配置中读取取值。
public final class SettingsValueProvider implements Function0 {
    public final int mode;
    public final AppConfigRepository settings;
    public SettingsValueProvider(AppConfigRepository appConfigRepository, int i) {
        this.mode = i;
        this.settings = appConfigRepository;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return this.settings.getMergedConfig().switches.extraSwitch;
            default:
                // Any mode other than 0 lands here and returns what g3.s.C0 yields for
                // options.values.
                return g3.s.C0(this.settings.getMergedConfig().options.values);
        }
    }
}
