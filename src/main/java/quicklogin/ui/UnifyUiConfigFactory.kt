/*
 * Builds the SDK's full-screen UnifyUiConfig for one activity from the brand theme and UiOptions.
 * It sets the status and navigation bars, the masked number and slogan, a themed login button with
 * a pressed state, the privacy checkbox with two agreement links, and two custom views: a welcome
 * title and an other-number button. Most colours come from one palette read at the start, while a
 * few spots reload the theme from the application context. The caller's click, custom-view and
 * lifecycle listeners are passed through unchanged, and dpToPx converts sizes only for the custom
 * views and the button corners.
 */
package quicklogin.ui

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.app.Application
import app.brand.BrandThemeLoader
import feature.mine.ui.ScreenLayout
import com.ggdfwl.imezmsrf.R
import com.netease.nis.quicklogin.helper.UnifyUiConfig

internal abstract class UnifyUiConfigFactory {
    companion object {
        internal fun buildUnifyUiConfig(
            activity: Activity,
            presentation: ScreenLayout,
            uiOptions: UiOptions,
            autoFinish: Boolean,
            onSmsVerifyListener: UnifyUiConfig.CustomViewListener?,
            onLoginClicked: UnifyUiConfig.ClickEventListener,
            onDismissAction: Application.ActivityLifecycleCallbacks?,
        ): UnifyUiConfig {
            val context = activity.applicationContext
            val screenWidth = activity.resources.configuration.screenWidthDp

            // requireNotNull throws IllegalArgumentException when getDrawable returns null, so a
            // missing logo or checkbox image aborts the whole build.
            val logo = requireNotNull(context.getDrawable(R.drawable.brand_logo))
            val theme = BrandThemeLoader.brandThemeFromContext(context)
            val palette = theme.colors
            // Every setter below runs on this one builder, and the block's value, build(context)
            // at the end, is what the function returns.
            return with(UnifyUiConfig.Builder()) {
                // 状态栏
                setStatusBarColor(palette.page)
                setStatusBarDarkColor(true)

                // 导航栏
                setNavigationBackgroundColor(palette.page)
                setNavigationTitleColor(palette.sdkPrimaryText)
                setNavTitleDpSize(18)
                setNavTitleBold(true)

                // 前景色
                setMaskNumberColor(palette.sdkPrimaryText)
                setMaskNumberDpSize(36)
                setMaskNumberBold(true)
                setSloganColor(palette.sdkSecondaryText)
                setSloganDpSize(14)

                // 登录按钮
                setLoginBtnText("本机号码一键登录")
                setLoginBtnTextColor(palette.onAccent)
                setLoginBtnTextDpSize(24)
                setLoginBtnBold(true)
                setLoginBtnWidth(331)
                setLoginBtnHeight(58)
                // The theme radius is truncated before conversion: 12.8 becomes 12, which at
                // density 3.0 gives 36 px for both state drawables.
                val buttonRadius = BrandThemeLoader.brandThemeFromContext(context).styles.controlRadiusDp.toInt()
                // A StateListDrawable uses the first entry whose states match, and the empty array
                // matches every state. The pressed entry must therefore be added first, or the
                // pressed colour would never show.
                val btnBg = StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(BrandThemeLoader.brandThemeFromContext(context).colors.actionPressed)
                            cornerRadius = dpToPx(buttonRadius, context).toFloat()
                        },
                    )
                    addState(
                        intArrayOf(),
                        GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(BrandThemeLoader.brandThemeFromContext(context).colors.accent)
                            cornerRadius = dpToPx(buttonRadius, context).toFloat()
                        },
                    )
                }
                setLoginBtnBackgroundDrawable(btnBg)

                // 隐私协议
                setPrivacyTextColor(palette.sdkAgreementText)
                setPrivacyDialogTextColor(palette.sdkAgreementText)
                setPrivacyProtocolColor(palette.sdkPrimaryText)
                setPrivacyDialogProtocolColor(palette.sdkPrimaryText)
                setPrivacyDpSize(12)
                setPrivacyWidth(333)
                setPrivacyMarginLeft(21)
                setPrivacyMarginRight(21)
                setPrivacyTextMarginLeft(4)
                setPrivacyCheckBoxWidth(20)
                setPrivacyCheckBoxHeight(20)
                setPrivacyCheckBoxRlWidth(20)
                setPrivacyCheckBoxRlHeight(20)
                setCheckBoxGravity(Gravity.TOP)
                setCheckedImageDrawable(
                    requireNotNull(context.getDrawable(R.drawable.one_click_agreement_checked)),
                )
                setUnCheckedImageDrawable(
                    requireNotNull(context.getDrawable(R.drawable.one_click_agreement_unchecked)),
                )

                setPrivacyState(autoFinish)
                setPrivacyTextStart("我已阅读并同意")
                setPrivacyTextEnd("且授权易盾一键登录SDK使用本机号码")
                setProtocolConnect("和")
                setUserProtocolConnect("和")
                setOperatorPrivacyAtLast(false)
                // Titles, links and the protocol-page title are trimmed, so leading or trailing
                // spaces in UiOptions don't reach the agreement text or URLs.
                setProtocolText(uiOptions.userAgreementTitle.trim())
                setProtocolLink(uiOptions.userAgreementUrl.trim())
                setProtocol2Text(uiOptions.privacyPolicyTitle.trim())
                setProtocol2Link(uiOptions.privacyPolicyUrl.trim())

                // 协议页导航
                setProtocolPageNavTitle(uiOptions.appName.trim())
                setProtocolPageNavColor(palette.page)
                setProtocolPageNavTitleColor(palette.sdkPrimaryText)
                setProtocolPageNavTitleDpSize(18)
                setProtocolNavTitleBold(true)
                setBackPressedAvailable(true)
                setLoadingVisible(true)
                setBackgroundImageDrawable(
                    ColorDrawable(BrandThemeLoader.brandThemeFromContext(context).colors.page),
                )
                setClickEventListener(onLoginClicked)
                setActivityLifecycleCallbacks(onDismissAction)

                // The other-number button is registered under id yidun_sms_login with
                // onSmsVerifyListener, which may be null; its size and top margin are set in
                // createSmsLoginButton.
                addCustomView(createSmsLoginButton(context), "yidun_sms_login", 0, onSmsVerifyListener)

                setDialogMode(false)

                // 尺寸
                setNavigationHeight(44)
                setNavigationBackIconWidth(28)
                setNavigationBackIconHeight(28)
                setNavigationIconMargin(20)
                setLogoIconDrawable(logo)
                setLogoWidth(120)
                setLogoHeight(120)

                // 垂直布局
                setLogoTopYOffset(57)
                setMaskNumberTopYOffset(305)
                setSloganTopYOffset(348)
                setPrivacyTopYOffset(530)
                setLoginBtnTopYOffset(454)

                addCustomView(FrameLayout(context).apply {
                    // IMPORTANT_FOR_ACCESSIBILITY_NO drops only the frame itself; unlike
                    // NO_HIDE_DESCENDANTS, it still lets the child TextView be read out.
                    importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    // With an 82 dp height and a 200 dp top margin, the frame covers 200 to 282 dp
                    // from the top of its parent.
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(82, context),
                    ).apply {
                        topMargin = dpToPx(200, context)
                    }
                    this.addView(
                        TextView(context).apply {
                            val title = BrandThemeLoader.brandThemeFromContext(context).brand
                            // Two lines: the brand display name, a newline, then the login
                            // tagline.
                            text = buildString {
                                append(title.displayName)
                                append('\n')
                                append(title.loginTagline)
                            }
                            textSize = 26f
                            setTextColor(BrandThemeLoader.brandThemeFromContext(context).colors.sdkPrimaryText)
                            gravity = Gravity.CENTER
                            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        },
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        ),
                    )
                },
                    "yidun_welcome_title",
                    0, null)

                // The config is built with the application context taken at the start, not with
                // the activity.
                build(context)
            }
        }

        /**
         * Rounds half up by adding 0.5f and then truncating. At density 2.75, 82 dp gives 225.5 +
         * 0.5 = 226 px, and 48 dp gives 132 + 0.5, truncated to 132 px.
         */
        fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        private fun createSmsLoginButton(parent: Context): Button = Button(parent).apply {
            text = "使用其他手机号登录"
            textSize = 18f
            // Inside apply, context is the Button's own context, which is parent, so the accent
            // colour comes from the same application context.
            setTextColor(BrandThemeLoader.brandThemeFromContext(context).colors.accent)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            gravity = Gravity.CENTER
            isAllCaps = false
            // Clearing the background, state animator, minimum sizes and padding leaves bare
            // accent text whose box is set only by the 48 dp height and 645 dp top margin below.
            background = null
            stateListAnimator = null
            minHeight = 0
            minWidth = 0
            setPadding(0, 0, 0, 0)
            contentDescription = "使用其他手机号登录"
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(48, parent),
            ).apply { topMargin = dpToPx(645, parent) }
        }
    }

}
