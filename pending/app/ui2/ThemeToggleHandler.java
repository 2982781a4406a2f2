/*
 * Boolean callback that reports ButtonEmphasis.LIGHT to onThemeSelected and then forwards the
 * received boolean to onChanged. The selector given at construction picks a branch, and every
 * branch performs these two calls in that order.
 */
package app.ui2;

import kotlin.jvm.functions.Function1;

public final class ThemeToggleHandler implements Function1 {
    public final int switching_field;
    public final Function1 $onThemeSelected;
    public final Function1 $onChanged;

    public ThemeToggleHandler(Function1 onThemeSelected, Function1 onChanged, int switchingField) {
        this.switching_field = switchingField;
        this.$onThemeSelected = onThemeSelected;
        this.$onChanged = onChanged;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.switching_field;
        ((Boolean) value).getClass();
        switch (i) {
            case 0: {
                boolean checked = ((Boolean) value).booleanValue();
                this.$onThemeSelected.invoke(ButtonEmphasis.LIGHT);
                // Re-boxed with Boolean.valueOf, so onChanged receives a Boolean equal to the
                // input; true in gives true out.
                this.$onChanged.invoke(Boolean.valueOf(checked));
                return f3.z_2.a;
            }
            case 1: {
                boolean checked = ((Boolean) value).booleanValue();
                this.$onThemeSelected.invoke(ButtonEmphasis.LIGHT);
                this.$onChanged.invoke(Boolean.valueOf(checked));
                return f3.z_2.a;
            }
            default: {
                boolean checked = ((Boolean) value).booleanValue();
                this.$onThemeSelected.invoke(ButtonEmphasis.LIGHT);
                this.$onChanged.invoke(Boolean.valueOf(checked));
                return f3.z_2.a;
            }
        }
    }
}
