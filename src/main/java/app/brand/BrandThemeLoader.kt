/*
 * Reads every brand colour, string, boolean, integer and dimension from Android resources and
 * assembles them into one AppTheme. brandThemeFromResources builds the flat AppColors first,
 * because the tutorial colour arrays take one of its colours as their fallback. It then builds the
 * brand copy and the header and control styles. The two Resources extensions turn an array
 * resource into a colour list and a pixel dimension back into dp. The object holds no state, and
 * each call reads the resources again, so resources for another configuration yield another theme.
 */
package app.brand

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import com.ggdfwl.imezmsrf.R

/** Builds the app's theme from its brand resources. */
object BrandThemeLoader {
    @JvmStatic
    fun brandThemeFromContext(context: Context): AppTheme =
        brandThemeFromResources(context.resources)

    /**
     * Builds a new AppTheme on each call. The caller gets a complete theme or an exception;
     * besides missing resources, loadColorArray throws IllegalArgumentException when either
     * tutorial colour array is empty. The header start and end colours read the same resources as
     * the matching AppColors fields, so they equal them. Header alpha is an integer percent
     * divided by 100f, so 85 gives 0.85, whereas an Int divisor would give 0. Heights and widths
     * go through getDpDimension. Only the home header reads its solid flag; the mine and tutorial
     * headers are always gradients.
     */
    @JvmStatic
    fun brandThemeFromResources(res: Resources): AppTheme {
        // Each value is a packed ARGB Int from getColor, for example 0xFF112233. The whole
        // AppColors must exist before styles is built, because loadColorArray takes it for its
        // fallback colour.
        val colors = AppColors(
            recordingIndicator = res.getColor(R.color.brand_recording_indicator, null),
            voiceGestureOverlay = res.getColor(R.color.brand_voice_gesture_overlay, null),
            voiceCancelSurface = res.getColor(R.color.brand_voice_cancel_surface, null),
            voiceGestureSurface = res.getColor(R.color.brand_voice_gesture_surface, null),
            voiceGestureAccent = res.getColor(R.color.brand_voice_gesture_accent, null),
            voiceGestureActionBackground = res.getColor(R.color.brand_voice_gesture_action_background, null),
            benefitPink = res.getColor(R.color.brand_benefit_pink, null),
            benefitOrange = res.getColor(R.color.brand_benefit_orange, null),
            benefitBlue = res.getColor(R.color.brand_benefit_blue, null),
            benefitWarmBackground = res.getColor(R.color.brand_benefit_warm_background, null),
            memberPromotionText = res.getColor(R.color.brand_member_promotion_text, null),
            memberAgreementText = res.getColor(R.color.brand_member_agreement_text, null),
            videoOverlay = res.getColor(R.color.brand_video_overlay, null),
            skinTrialText = res.getColor(R.color.brand_skin_trial_text, null),
            textPrimary = res.getColor(R.color.brand_text_primary, null),
            onDark = res.getColor(R.color.brand_on_dark, null),
            navigationText = res.getColor(R.color.brand_navigation_text, null),
            photoShadow = res.getColor(R.color.brand_photo_shadow, null),
            photoPlaceholderText = res.getColor(R.color.brand_photo_placeholder_text, null),
            photoPlaceholderBackground = res.getColor(R.color.brand_photo_placeholder_background, null),
            onboardingSupportingText = res.getColor(R.color.brand_onboarding_supporting_text, null),
            setupDisabledBackground = res.getColor(R.color.brand_setup_disabled_background, null),
            updateHeaderStart = res.getColor(R.color.brand_update_header_start, null),
            updateHeaderEnd = res.getColor(R.color.brand_update_header_end, null),
            updateSupportingText = res.getColor(R.color.brand_update_supporting_text, null),
            emptyText = res.getColor(R.color.brand_empty_text, null),
            benefitPlaceholderBackground = res.getColor(R.color.brand_benefit_placeholder_background, null),
            benefitPlaceholderIcon = res.getColor(R.color.brand_benefit_placeholder_icon, null),
            networkTitle = res.getColor(R.color.brand_network_title, null),
            networkBody = res.getColor(R.color.brand_network_body, null),
            quickActionSurface = res.getColor(R.color.brand_quick_action_surface, null),
            listEndText = res.getColor(R.color.brand_list_end_text, null),
            listPlaceholderText = res.getColor(R.color.brand_list_placeholder_text, null),
            modeSelectedBackground = res.getColor(R.color.brand_mode_selected_background, null),
            replyError = res.getColor(R.color.brand_reply_error, null),
            clipboardPlaceholder = res.getColor(R.color.brand_clipboard_placeholder, null),
            clipboardBody = res.getColor(R.color.brand_clipboard_body, null),
            memberDialogSurface = res.getColor(R.color.brand_member_dialog_surface, null),
            vipBadgeBackground = res.getColor(R.color.brand_vip_badge_background, null),
            purchaseDialogSurface = res.getColor(R.color.brand_purchase_dialog_surface, null),
            purchaseDialogText = res.getColor(R.color.brand_purchase_dialog_text, null),
            purchaseDialogOutline = res.getColor(R.color.brand_purchase_dialog_outline, null),
            memberPlaceholder = res.getColor(R.color.brand_member_placeholder, null),
            memberBenefitSurface = res.getColor(R.color.brand_member_benefit_surface, null),
            paymentSelectedBackground = res.getColor(R.color.brand_payment_selected_background, null),
            paymentOutline = res.getColor(R.color.brand_payment_outline, null),
            memberDivider = res.getColor(R.color.brand_member_divider, null),
            formSupportingText = res.getColor(R.color.brand_form_supporting_text, null),
            formCounterText = res.getColor(R.color.brand_form_counter_text, null),
            textControl = res.getColor(R.color.brand_text_control, null),
            textHeading = res.getColor(R.color.brand_text_heading, null),
            mineEmptyText = res.getColor(R.color.brand_mine_empty_text, null),
            mineEmptyDetail = res.getColor(R.color.brand_mine_empty_detail, null),
            mineErrorText = res.getColor(R.color.brand_mine_error_text, null),
            helpText = res.getColor(R.color.brand_help_text, null),
            helpIcon = res.getColor(R.color.brand_help_icon, null),
            helpDivider = res.getColor(R.color.brand_help_divider, null),
            versionText = res.getColor(R.color.brand_version_text, null),
            appIconPlaceholder = res.getColor(R.color.brand_app_icon_placeholder, null),
            settingsPlaceholderText = res.getColor(R.color.brand_settings_placeholder_text, null),
            settingsPreviewText = res.getColor(R.color.brand_settings_preview_text, null),
            voiceText = res.getColor(R.color.brand_voice_text, null),
            voiceTrackOff = res.getColor(R.color.brand_voice_track_off, null),
            voiceSupportingText = res.getColor(R.color.brand_voice_supporting_text, null),
            tutorialActionBackground = res.getColor(R.color.brand_tutorial_action_background, null),
            accent = res.getColor(R.color.brand_accent, null),
            onAccent = res.getColor(R.color.brand_on_accent, null),
            page = res.getColor(R.color.brand_page, null),
            surface = res.getColor(R.color.brand_surface, null),
            onSurface = res.getColor(R.color.brand_on_surface, null),
            surfaceVariant = res.getColor(R.color.brand_surface_variant, null),
            onSurfaceVariant = res.getColor(R.color.brand_on_surface_variant, null),
            textSecondary = res.getColor(R.color.brand_text_secondary, null),
            textTitle = res.getColor(R.color.brand_text_title, null),
            textBody = res.getColor(R.color.brand_text_body, null),
            textSupporting = res.getColor(R.color.brand_text_supporting, null),
            textMuted = res.getColor(R.color.brand_text_muted, null),
            textHint = res.getColor(R.color.brand_text_hint, null),
            textDisabled = res.getColor(R.color.brand_text_disabled, null),
            border = res.getColor(R.color.brand_border, null),
            error = res.getColor(R.color.brand_error, null),
            inputError = res.getColor(R.color.brand_input_error, null),
            notification = res.getColor(R.color.brand_notification, null),
            success = res.getColor(R.color.brand_success, null),
            actionBackground = res.getColor(R.color.brand_action_background, null),
            actionForeground = res.getColor(R.color.brand_action_foreground, null),
            actionPressed = res.getColor(R.color.brand_action_pressed, null),
            disabledBackground = res.getColor(R.color.brand_disabled_background, null),
            onDisabled = res.getColor(R.color.brand_on_disabled, null),
            inputBackground = res.getColor(R.color.brand_input_background, null),
            onInput = res.getColor(R.color.brand_on_input, null),
            inputPlaceholder = res.getColor(R.color.brand_input_placeholder, null),
            onboardingBackground = res.getColor(R.color.brand_onboarding_background, null),
            scrim = res.getColor(R.color.brand_scrim, null),
            playerBackground = res.getColor(R.color.brand_player_background, null),
            onPlayer = res.getColor(R.color.brand_on_player, null),
            selectionBackground = res.getColor(R.color.brand_selection_background, null),
            selectionBorder = res.getColor(R.color.brand_selection_border, null),
            selectionForeground = res.getColor(R.color.brand_selection_foreground, null),
            genderSelectedBackground = res.getColor(R.color.brand_gender_selected_background, null),
            genderUnselectedBackground = res.getColor(R.color.brand_gender_unselected_background, null),
            switchTrack = res.getColor(R.color.brand_switch_track, null),
            switchTrackOff = res.getColor(R.color.brand_switch_track_off, null),
            switchThumb = res.getColor(R.color.brand_switch_thumb, null),
            switchThumbOff = res.getColor(R.color.brand_switch_thumb_off, null),
            sliderTrack = res.getColor(R.color.brand_slider_track, null),
            sliderTrackOff = res.getColor(R.color.brand_slider_track_off, null),
            sliderThumb = res.getColor(R.color.brand_slider_thumb, null),
            radioSelected = res.getColor(R.color.brand_radio_selected, null),
            memberBorder = res.getColor(R.color.brand_member_border, null),
            memberPrice = res.getColor(R.color.brand_member_price, null),
            memberBackground = res.getColor(R.color.brand_member_background, null),
            memberForeground = res.getColor(R.color.brand_member_foreground, null),
            keyboardBackground = res.getColor(R.color.brand_keyboard_background, null),
            keyboardKey = res.getColor(R.color.brand_keyboard_key, null),
            keyboardFunctionKey = res.getColor(R.color.brand_keyboard_function_key, null),
            keyboardText = res.getColor(R.color.brand_keyboard_text, null),
            keyboardBar = res.getColor(R.color.brand_keyboard_bar, null),
            keyboardShadow = res.getColor(R.color.brand_keyboard_shadow, null),
            keyboardDivider = res.getColor(R.color.brand_keyboard_divider, null),
            keyboardSecondaryText = res.getColor(R.color.brand_keyboard_secondary_text, null),
            keyboardAccentBackground = res.getColor(R.color.brand_keyboard_accent_background, null),
            keyboardAccentForeground = res.getColor(R.color.brand_keyboard_accent_foreground, null),
            keyboardModeSelected = res.getColor(R.color.brand_keyboard_mode_selected, null),
            homeHeaderStart = res.getColor(R.color.brand_home_header_start, null),
            homeHeaderEnd = res.getColor(R.color.brand_home_header_end, null),
            mineHeaderStart = res.getColor(R.color.brand_mine_header_start, null),
            mineHeaderEnd = res.getColor(R.color.brand_mine_header_end, null),
            tutorialHeaderStart = res.getColor(R.color.brand_tutorial_header_start, null),
            tutorialHeaderEnd = res.getColor(R.color.brand_tutorial_header_end, null),
            tutorialEntryBackground = res.getColor(R.color.brand_tutorial_entry_background, null),
            sdkPrimaryText = res.getColor(R.color.brand_sdk_primary_text, null),
            sdkSecondaryText = res.getColor(R.color.brand_sdk_secondary_text, null),
            sdkAgreementText = res.getColor(R.color.brand_sdk_agreement_text, null),
        )

        // Every resource must exist; a missing one throws Resources.NotFoundException. Colors are
        // read with a null theme, so no theme attributes are resolved.
        return AppTheme(
            brand = BrandInfo(
                id = res.getString(R.string.brand_id),
                displayName = res.getString(R.string.brand_display_name),
                loginTagline = res.getString(R.string.brand_login_tagline),
                tutorialTitle = res.getString(R.string.brand_tutorial_title),
                previewMode = res.getBoolean(R.bool.brand_preview_only),
                services = ServiceConfig(
                    setupTitle = res.getString(R.string.brand_setup_title),
                    setupEnableAction = res.getString(R.string.brand_setup_enable_action),
                    setupEnabledState = res.getString(R.string.brand_setup_enabled_state),
                    setupSwitchAction = res.getString(R.string.brand_setup_switch_action),
                    setupSelectedState = res.getString(R.string.brand_setup_selected_state),
                ),
            ),
            colors = colors,
            styles = BrandStyles(
                homeHeader = BrandHeaderStyle(
                    start = res.getColor(R.color.brand_home_header_start, null),
                    end = res.getColor(R.color.brand_home_header_end, null),
                    alpha = res.getInteger(R.integer.brand_home_header_alpha_percent) / 100f,
                    heightDp = res.getDpDimension(R.dimen.brand_home_header_height),
                    solid = res.getBoolean(R.bool.brand_home_header_solid),
                ),
                mineHeader = BrandHeaderStyle(
                    start = res.getColor(R.color.brand_mine_header_start, null),
                    end = res.getColor(R.color.brand_mine_header_end, null),
                    alpha = res.getInteger(R.integer.brand_mine_header_alpha_percent) / 100f,
                    heightDp = res.getDpDimension(R.dimen.brand_mine_header_height),
                    solid = false,
                ),
                tutorialHeader = BrandHeaderStyle(
                    start = res.getColor(R.color.brand_tutorial_header_start, null),
                    end = res.getColor(R.color.brand_tutorial_header_end, null),
                    alpha = res.getInteger(R.integer.brand_tutorial_header_alpha_percent) / 100f,
                    heightDp = res.getDpDimension(R.dimen.brand_tutorial_header_height),
                    solid = false,
                ),
                tutorialTitleSp = res.run {
                    // complexToFloat returns the number in the dimension's own unit, so 20sp gives
                    // 20.0 with no density or font scaling.
                    val value = android.util.TypedValue()
                    // With resolveRefs set to true, a dimen that points at another resource is
                    // followed to its final value, so value.data holds a packed dimension rather
                    // than a reference.
                    getValue(R.dimen.brand_tutorial_title_size, value, true)
                    // value.type and the unit are not checked, so a dp or px dimension also yields
                    // its bare number (16dp gives 16.0), not an sp value.
                    android.util.TypedValue.complexToFloat(value.data)
                },
                selectionBorderDp = res.getDpDimension(R.dimen.brand_selection_border_width),
                controlRadiusDp = res.getDpDimension(R.dimen.brand_button_radius),
                tutorialCardColors = res.loadColorArray(colors, R.array.brand_tutorial_card_colors),
                tutorialActionColors = res.loadColorArray(colors, R.array.brand_tutorial_action_colors),
            ),
            appearance = AppearanceConfig(),
        )
    }

    @JvmStatic
    fun Resources.loadColorArray(defaultColors: AppColors, resourceId: Int): ArrayList<Int> {
        // The TypedArray is recycled in finally even when getColor throws; the empty check runs
        // after recycling because it uses only the copied list.
        val colors: TypedArray = obtainTypedArray(resourceId)
        // The try is an expression: list takes the loop's result only when every entry was read;
        // otherwise the exception leaves the function once finally has run.
        val list = try {
            // length() is the number of entries in the array resource; for an empty array it is 0,
            // and the loop does not run.
            val length = colors.length()
            // The capacity is set to length up front, so the list never grows and ends with
            // exactly length entries.
            val result = ArrayList<Int>(length)
            // Indices run from 0 to length - 1, so the resource's entry order is kept, and callers
            // can rely on position.
            for (index in 0 until length) {
                // An entry with no value falls back to defaultColors.defaultColor.
                result.add(colors.getColor(index, defaultColors.defaultColor))
            }
            // The filled list is the value of the try block.
            result
        } finally {
            // Recycling returns the TypedArray to the framework's shared pool, and it must not be
            // read afterwards; that is why everything below uses only the copied list.
            colors.recycle()
        }
        // An empty colour array makes the whole theme build fail, rather than giving a tutorial
        // style with no colours to pick from.
        if (list.isEmpty()) {
            throw IllegalArgumentException("Brand color arrays must not be empty")
        }
        // The list is returned with at least one element, so callers can index position 0 without
        // a bounds check.
        return list
    }

    /**
     * getDimension returns pixels, so 48px at density 2.0 gives back 24.
     */
    @JvmStatic
    fun Resources.getDpDimension(resourceId: Int): Float =
        getDimension(resourceId) / displayMetrics.density
}
