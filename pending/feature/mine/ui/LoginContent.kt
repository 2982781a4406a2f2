/*
 * Draws a phone-number and verification-code login form inside a BoxWithConstraints, and adapts
 * its layout to the available width, height and font scale. LoginContent is a composable function
 * object. Callers build it with the current LoginUiState, label strings and callbacks, and the
 * constraints scope then invokes it. Input leaves the form only through the callbacks, except for
 * the login button, which writes agreedState directly when the terms are not yet agreed. The form
 * checks the phone number to show an error and to enable the button, but sending the code and
 * logging in are left to the callbacks.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import speech.AppColors
import theme.Palette
import ui.modifier.clipRounded
import ui.widget.AgreementText
import com.ggdfwl.imezmsrf.R

/**
 * Implementing the composable function type lets an instance be passed wherever BoxWithConstraints
 * content is expected. All of its data comes from the constructor, so it must be rebuilt with a
 * fresh loginState to show changes.
 */
class LoginContent(
    private val scrollState: ScrollState,
    private val innerScrollState: ScrollState,
    private val onDismiss: () -> Unit,
    private val loginState: LoginUiState,
    private val onPhoneChange: (String) -> Unit,
    private val phoneLabel: String,
    private val onCodeChange: (String) -> Unit,
    private val codeLabel: String,
    private val codeText: String,
    private val onSendCode: () -> Unit,
    private val onLoginClick: () -> Unit,
    private val agreedState: MutableState<Boolean>,
    private val loginButtonText: String,
    private val agreementText: String,
    private val onAgreementClick: (Boolean) -> Unit,
    private val onAgreementLinkClick: (String, String) -> Unit
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // Example: at 320dp, (320 - 315) / 2 = 2.5dp is clamped to 2dp. At 300dp the result is
        // negative and becomes 0.
        val maxWidth = scope.maxWidth
        // Centers the 315dp wide form, shifting it by at most 2dp
        val horizontalOffset = (((maxWidth.minus(315.dp)).div(2.0f)).coerceIn(0.dp, 2.dp))
        // The send-code action fits beside the code field only on wide screens with normal font scale
        val showSideVerificationAction = (scope.maxWidth.value >= 340.0f && LocalDensity.current.fontScale < 1.5f)
        val fontScale = LocalDensity.current.fontScale
        // The minimum height grows with the font scale but never drops below 180dp. At fontScale
        // 1.3 the layout needs 234dp, and at 0.85 it still needs 180dp.
        val useFlexibleLayout = (scope.maxHeight.value >= 180.0f * (if (fontScale < 1.0f) (1.0f) else (fontScale)))
        // In the flexible layout the outer column fills the box, and only the upper section
        // scrolls. Otherwise the whole column scrolls with scrollState. The heightIn minimum keeps
        // it at least as tall as the viewport.
        val modifier = if (useFlexibleLayout) {
            Modifier.fillMaxSize()
        } else {
            Modifier.fillMaxWidth().then(Modifier.verticalScroll(scrollState)).then(Modifier.heightIn(min = scope.maxHeight))
        }
        Column(modifier = modifier) {
            // Weight 1 makes this section take the leftover height in the flexible layout. This
            // keeps the button block below it pinned to the bottom while the form scrolls on its
            // own with innerScrollState.
            Column(
                modifier = if (useFlexibleLayout) {
                    Modifier.weight(1.0f).fillMaxWidth().verticalScroll(innerScrollState)
                } else {
                    Modifier.fillMaxWidth()
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The form is capped at 315dp wide and shifted by horizontalOffset. The bottom
                // block uses the same cap and offset, so their edges line up.
                Column(
                    modifier = Modifier.widthIn(max = 315.dp).fillMaxWidth().offset(x = horizontalOffset)
                        .padding(top = 8.dp, bottom = 12.dp)
                ) {
                    // The spacers and decorative blocks receive onDismiss through dismissOnTap,
                    // but the input fields and buttons do not.
                    Spacer(Modifier.dismissOnTap(onDismiss).height(22.dp))
                    Column(Modifier.dismissOnTap(onDismiss)) {
                        AppColors.isDark()
                        Image(
                            painter = painterResource(R.drawable.brand_logo),
                            contentDescription = null,
                            modifier = Modifier.size(80.dp).clipRounded(26)
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(
                        "\u8f93\u5165\u624b\u673a\u53f7",
                        color = AppColors.current().textPrimary,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 36.sp
                    )
                    Column(Modifier.dismissOnTap(onDismiss)) {
                        Spacer(Modifier.height(8.dp))
                        // The cast requires the current palette to be a Palette instance, or it
                        // throws a ClassCastException.
                        Text(
                            "\u8f93\u5165\u624b\u673a\u53f7\uff0c\u5f00\u542f\u804a\u5929\u65b0\u4f53\u9a8c\uff0c\u672a\u6ce8\u518c\u624b\u673a\u53f7\uff0c\u5c06\u81ea\u52a8\u8fdb\u884c\u6ce8\u518c",
                            color = Color((AppColors.current().palette as Palette).hintText),
                            fontSize = 15.sp,
                            lineHeight = 20.sp
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                    Spacer(Modifier.dismissOnTap(onDismiss).height(24.dp))
                    val phone = loginState.phone
                    // An empty phone field shows no error, so the message appears only once the
                    // user has typed something that PhoneValidator rejects.
                    val phoneError = if (phone.isNotEmpty() && !PhoneValidator.isValid(phone)) {
                        "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"
                    } else {
                        null
                    }
                    // Only the phone field gets isError. The matching message is drawn further
                    // down, after the send-code button.
                    InputField(
                        value = phone,
                        onValueChange = onPhoneChange,
                        placeholder = phoneLabel,
                        isError = phoneError != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        containerColor = Color.Transparent,
                        shape = RoundedCornerShape(12.dp),
                        fontSize = 18.sp,
                        horizontalPadding = 12.dp,
                        height = 60.dp
                    )
                    Spacer(Modifier.height(23.dp))
                    InputField(
                        value = loginState.code,
                        onValueChange = onCodeChange,
                        placeholder = codeLabel,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        trailingContent = if (showSideVerificationAction) {
                            { SendCodeButton(loginState, codeText, onSendCode, Modifier) }
                        } else {
                            null
                        },
                        containerColor = Color.Transparent,
                        shape = RoundedCornerShape(12.dp),
                        fontSize = 18.sp,
                        horizontalPadding = 12.dp,
                        height = 60.dp
                    )
                    // Exactly one SendCodeButton is drawn in either layout, and both receive the
                    // same loginState, label and callback.
                    if (!showSideVerificationAction) {
                        SendCodeButton(loginState, codeText, onSendCode, Modifier.fillMaxWidth())
                    }
                    if (phoneError != null) {
                        Text(
                            phoneError,
                            modifier = Modifier.padding(top = 12.dp),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                    Spacer(Modifier.dismissOnTap(onDismiss).height(28.dp))
                }
            }
            // This block sits outside the weighted section. In the flexible layout it stays at the
            // bottom of the box, and in the fallback layout it scrolls along after the form.
            Column(
                modifier = Modifier.align(Alignment.CenterHorizontally).widthIn(max = 315.dp).fillMaxWidth()
                    .offset(x = horizontalOffset).padding(top = 8.dp, bottom = 8.dp)
            ) {
                val phone = loginState.phone
                // The first tap without agreement only sets agreedState to true and does not log
                // in. The user has to tap again once loginState reports agreed.
                PrimaryButton(
                    onClick = {
                        if (loginState.agreed) {
                            onLoginClick()
                        } else {
                            agreedState.value = true
                        }
                    },
                    enabled = PhoneValidator.isValid(phone) && loginState.code.length >= 4 && !loginState.loading,
                    height = 58.dp,
                    cornerRadius = 12.dp
                ) {
                    Text(loginButtonText)
                }
                Column(Modifier.dismissOnTap(onDismiss)) {
                    AgreementText(
                        checked = loginState.agreed,
                        text = agreementText,
                        links = listOf("\u300a\u7528\u6237\u534f\u8bae\u300b", "\u300a\u9690\u79c1\u653f\u7b56\u300b"),
                        onCheckedChange = { onAgreementClick(!loginState.agreed) },
                        onLinkClick = { link: String -> onAgreementLinkClick(link, link) },
                        separator = "\u548c",
                        textColor = AppColors.current().textSecondary,
                        linkColor = Color.Black,
                        style = TextStyle(
                            color = AppColors.current().textSecondary,
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                    )
                    // This 46dp spacer sits inside the dismissOnTap column, so taps on the space
                    // below the agreement text also receive onDismiss.
                    Spacer(Modifier.height(46.dp))
                }
            }
        }
    }
}
