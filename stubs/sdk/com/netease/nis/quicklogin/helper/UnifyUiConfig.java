// Stand-in for NetEase Yidun one-click login's page configuration (the carrier sign-in SDK's UnifyUiConfig):
// a builder that keeps the values the app sets, so the app's page setup runs; no login page is shown here.
package com.netease.nis.quicklogin.helper;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnifyUiConfig {
    public final Map<String, Object> values;
    public final Map<String, View> customViews;

    UnifyUiConfig(Builder builder) {
        values = builder.values;
        customViews = builder.customViews;
    }

    /** Called when the login button or the agreement box is clicked on the SDK's page. */
    public interface ClickEventListener {
        void onClick(int viewType, int code);
    }

    /** Called when a view that the app added to the SDK's page is clicked. */
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }

    public static class Builder {
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, View> customViews = new LinkedHashMap<>();

        /**
         * Every setter below funnels here and only records its value under the setter's name, so a
         * second call with the same name replaces the first; nothing is styled, while the SDK
         * applies these values to its login page.
         */
        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this);
        }

        /**
         * The position argument is ignored, so nothing places the view, while the SDK uses it to
         * choose where on its page the view goes; the listener goes into values under the view's
         * id, so an id equal to a setter name such as setLoginBtnText overwrites that setting.
         */
        public Builder addCustomView(View view, String id, int position, CustomViewListener listener) {
            customViews.put(id, view);
            return put(id, listener);
        }

        /**
         * The listener is only stored and this stub never calls it, while the SDK reports clicks
         * on its login button and agreement box through it.
         */
        public Builder setClickEventListener(ClickEventListener listener) { return put("clickEventListener", listener); }

        public Builder setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) { return put("activityLifecycleCallbacks", callbacks); }
        public Builder setCheckBoxGravity(int value) { return put("setCheckBoxGravity", value); }
        public Builder setLoginBtnHeight(int value) { return put("setLoginBtnHeight", value); }
        public Builder setLoginBtnTextColor(int value) { return put("setLoginBtnTextColor", value); }
        public Builder setLoginBtnTextDpSize(int value) { return put("setLoginBtnTextDpSize", value); }
        public Builder setLoginBtnTopYOffset(int value) { return put("setLoginBtnTopYOffset", value); }
        public Builder setLoginBtnWidth(int value) { return put("setLoginBtnWidth", value); }
        public Builder setLogoHeight(int value) { return put("setLogoHeight", value); }
        public Builder setLogoTopYOffset(int value) { return put("setLogoTopYOffset", value); }
        public Builder setLogoWidth(int value) { return put("setLogoWidth", value); }
        public Builder setMaskNumberColor(int value) { return put("setMaskNumberColor", value); }
        public Builder setMaskNumberDpSize(int value) { return put("setMaskNumberDpSize", value); }
        public Builder setMaskNumberTopYOffset(int value) { return put("setMaskNumberTopYOffset", value); }
        public Builder setNavTitleDpSize(int value) { return put("setNavTitleDpSize", value); }
        public Builder setNavigationBackIconHeight(int value) { return put("setNavigationBackIconHeight", value); }
        public Builder setNavigationBackIconWidth(int value) { return put("setNavigationBackIconWidth", value); }
        public Builder setNavigationBackgroundColor(int value) { return put("setNavigationBackgroundColor", value); }
        public Builder setNavigationHeight(int value) { return put("setNavigationHeight", value); }
        public Builder setNavigationIconMargin(int value) { return put("setNavigationIconMargin", value); }
        public Builder setNavigationTitleColor(int value) { return put("setNavigationTitleColor", value); }
        public Builder setPrivacyCheckBoxHeight(int value) { return put("setPrivacyCheckBoxHeight", value); }
        public Builder setPrivacyCheckBoxRlHeight(int value) { return put("setPrivacyCheckBoxRlHeight", value); }
        public Builder setPrivacyCheckBoxRlWidth(int value) { return put("setPrivacyCheckBoxRlWidth", value); }
        public Builder setPrivacyCheckBoxWidth(int value) { return put("setPrivacyCheckBoxWidth", value); }
        public Builder setPrivacyDialogProtocolColor(int value) { return put("setPrivacyDialogProtocolColor", value); }
        public Builder setPrivacyDialogTextColor(int value) { return put("setPrivacyDialogTextColor", value); }
        public Builder setPrivacyDpSize(int value) { return put("setPrivacyDpSize", value); }
        public Builder setPrivacyMarginLeft(int value) { return put("setPrivacyMarginLeft", value); }
        public Builder setPrivacyMarginRight(int value) { return put("setPrivacyMarginRight", value); }
        public Builder setPrivacyProtocolColor(int value) { return put("setPrivacyProtocolColor", value); }
        public Builder setPrivacyTextColor(int value) { return put("setPrivacyTextColor", value); }
        public Builder setPrivacyTextMarginLeft(int value) { return put("setPrivacyTextMarginLeft", value); }
        public Builder setPrivacyTopYOffset(int value) { return put("setPrivacyTopYOffset", value); }
        public Builder setPrivacyWidth(int value) { return put("setPrivacyWidth", value); }
        public Builder setProtocolPageNavColor(int value) { return put("setProtocolPageNavColor", value); }
        public Builder setProtocolPageNavTitleColor(int value) { return put("setProtocolPageNavTitleColor", value); }
        public Builder setProtocolPageNavTitleDpSize(int value) { return put("setProtocolPageNavTitleDpSize", value); }
        public Builder setSloganColor(int value) { return put("setSloganColor", value); }
        public Builder setSloganDpSize(int value) { return put("setSloganDpSize", value); }
        public Builder setSloganTopYOffset(int value) { return put("setSloganTopYOffset", value); }
        public Builder setStatusBarColor(int value) { return put("setStatusBarColor", value); }
        public Builder setBackPressedAvailable(boolean value) { return put("setBackPressedAvailable", value); }
        public Builder setDialogMode(boolean value) { return put("setDialogMode", value); }
        public Builder setLoadingVisible(boolean value) { return put("setLoadingVisible", value); }
        public Builder setLoginBtnBold(boolean value) { return put("setLoginBtnBold", value); }
        public Builder setMaskNumberBold(boolean value) { return put("setMaskNumberBold", value); }
        public Builder setNavTitleBold(boolean value) { return put("setNavTitleBold", value); }
        public Builder setOperatorPrivacyAtLast(boolean value) { return put("setOperatorPrivacyAtLast", value); }
        public Builder setPrivacyState(boolean value) { return put("setPrivacyState", value); }
        public Builder setProtocolNavTitleBold(boolean value) { return put("setProtocolNavTitleBold", value); }
        public Builder setStatusBarDarkColor(boolean value) { return put("setStatusBarDarkColor", value); }
        public Builder setLoginBtnText(String value) { return put("setLoginBtnText", value); }
        public Builder setPrivacyTextEnd(String value) { return put("setPrivacyTextEnd", value); }
        public Builder setPrivacyTextStart(String value) { return put("setPrivacyTextStart", value); }
        public Builder setProtocol2Link(String value) { return put("setProtocol2Link", value); }
        public Builder setProtocol2Text(String value) { return put("setProtocol2Text", value); }
        public Builder setProtocolConnect(String value) { return put("setProtocolConnect", value); }
        public Builder setProtocolLink(String value) { return put("setProtocolLink", value); }
        public Builder setProtocolPageNavTitle(String value) { return put("setProtocolPageNavTitle", value); }
        public Builder setProtocolText(String value) { return put("setProtocolText", value); }
        public Builder setUserProtocolConnect(String value) { return put("setUserProtocolConnect", value); }
        public Builder setBackgroundImageDrawable(Drawable value) { return put("setBackgroundImageDrawable", value); }
        public Builder setCheckedImageDrawable(Drawable value) { return put("setCheckedImageDrawable", value); }
        public Builder setLoginBtnBackgroundDrawable(Drawable value) { return put("setLoginBtnBackgroundDrawable", value); }
        public Builder setLogoIconDrawable(Drawable value) { return put("setLogoIconDrawable", value); }
        public Builder setUnCheckedImageDrawable(Drawable value) { return put("setUnCheckedImageDrawable", value); }
    }
}
