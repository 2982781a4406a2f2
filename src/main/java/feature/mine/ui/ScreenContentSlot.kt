/*
 * Renders the inner content of a slot shared by several screens, choosing a branch by screenId and
 * varying each branch's text by isSubmitting. Colors are read from ImeMath.currentColors() on each
 * composition where a branch sets them, so they follow the theme in effect at that moment. Branch
 * 2 and the fallback pass no color, so their text uses the content color supplied by the
 * surrounding composition.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import androidx.compose.ui.graphics.Color
import app.ui.AppTextSize
import app.ui.TextStyles
import app.ui2.appCopy
import com.ggdfwl.imezmsrf.R

/**
 * Shared slot content for several "mine" screens, picked by [screenId]:
 * 0 gender preference primary button, 1 one-click login preparing page,
 * 2 report submit button, any other value the refund button.
 */
class ScreenContentSlot(val isSubmitting: Boolean, val screenId: Int) {

    @Composable
    fun Content() {
        // Any id outside 0 to 2, including negatives, falls to the else branch, so a wrong id
        // shows the fallback label instead of failing.
        when (screenId) {
            // Text uses onAccent so it contrasts with an accent-filled button. Font size and line
            // height are both 24sp, so the line adds no extra leading.
            0 -> {
                Text(
                    text = if (isSubmitting) "\u4e0b\u4e00\u6b65" else "\u4fdd\u5b58",
                    color = Color(ImeMath.currentColors().colors.onAccent),
                    fontSize = 24.sp,
                    lineHeight = 24.sp,
                )
            }
            // Unlike the other branches, this one fills its whole container. With the 52dp, 24dp
            // and 24dp top paddings and the 120dp image, the spinner starts 220dp plus the title's
            // height from the top.
            1 -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = appCopy("login.title", "登录账号"),
                        modifier = Modifier.padding(top = 52.dp),
                        color = Color(ImeMath.currentColors().colors.accent),
                        fontSize = AppTextSize.Title,
                        fontWeight = FontWeight.Medium,
                        lineHeight = TextStyles.lineHeightFor(AppTextSize.Title),
                    )
                    Image(
                        painter = painterResource(R.drawable.brand_logo),
                        contentDescription = null,
                        modifier = Modifier.padding(top = 24.dp).size(120.dp),
                    )
                    // No progress value is given, so the indicator runs indeterminate for as long
                    // as this branch is shown; isSubmitting only changes the caption below it.
                    CircularProgressIndicator(
                        modifier = Modifier.padding(top = 24.dp).size(28.dp),
                        color = Color(ImeMath.currentColors().colors.accent),
                        strokeWidth = 3.dp,
                    )
                    Text(
                        text = if (isSubmitting) "\u6b63\u5728\u767b\u5f55\u2026"
                        else "\u6b63\u5728\u51c6\u5907\u4e00\u952e\u767b\u5f55\u2026",
                        modifier = Modifier.padding(top = 16.dp),
                        color = Color(ImeMath.currentColors().colors.textSecondary),
                        fontSize = AppTextSize.Supporting,
                        lineHeight = TextStyles.lineHeightFor(AppTextSize.Supporting),
                    )
                }
            }
            // The 30sp line height over 24sp text adds 6sp of leading, which sets this label apart
            // from branch 0.
            2 -> {
                Text(
                    text = if (isSubmitting) "\u63d0\u4ea4\u4e2d" else "\u786e\u8ba4\u63d0\u4ea4",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 30.sp,
                )
            }
            else -> {
                // The fallback label is smaller, at 18sp, and its line height comes from
                // TextStyles.lineHeightFor rather than a fixed value.
                Text(
                    text = if (isSubmitting) "\u9000\u6b3e\u4e2d" else "\u7533\u8bf7\u9000\u6b3e",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = TextStyles.lineHeightFor(18.sp),
                )
            }
        }
    }
}
