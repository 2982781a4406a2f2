/*
 * Shows the refund rules as one styled block of text inside the shared page scaffold, with the
 * back action supplied by the caller. The text is built once as an annotated string. Selected
 * clauses are wrapped in black spans so they stand out from the base colour set on the Text. The
 * scaffold gets the title, modifier, back callback and padding, and its content holds only the
 * Text.
 */
package feature.mine.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui2.appPageScaffold

@Composable
fun RefundRulesPage(
    onBack: () -> Unit,
    modifier: Modifier,
) {
    // With no keys, remember builds the string once and reuses it across recompositions.
    val annotatedString = remember {
        buildAnnotatedString {
            // 正文部分
            withStyle(style = SpanStyle(color = Color.Black)) {
                append("""1、自动订阅会员若因忘记取消订阅且未继续使用会员服务可享受随时退款服务。""")
            }
            // Line breaks are appended explicitly; the preceding black segment has none, so it
            // runs straight into this sentence.
            append("退款时，按照6元/天收取已使用的服务费，即:可退款金额=己支付金额-6*使用天数可随时申请退款\n")
            append("2、")
            withStyle(style = SpanStyle(color = Color.Black)) {
                append("本产品不支持未满18岁的未成年人使用，")
            }
            append("若因为未成年人操作不当付款，申请退款需按国家要求提供证明材料。\n")
            append("3、APP开发和服务器有相当大的成本支出，会员为数字化付费服务，")
            withStyle(style = SpanStyle(color = Color.Black)) {
                append("不支持无理由退款")
            }
            append("。感谢您的支持和理解。\n")
            withStyle(style = SpanStyle(color = Color.Black)) {

                append("出现以下任意一种情况，我方有权拒绝全部退款申请，且无需额外说明理由:\n")
            }
            append("1、已完整使用、部分使用会员权限解锁专属工具、数据处理等任何付费行为痕迹。")
            append("2、仅因个人主观原因申请退款:个人觉得不好用、不符合个人预期、后续不需要、操作不会用、性价比不满意、自身需求变更等。")
            append("3、支付金额已超出6元/天的使用服务费:")
            append("4、虚构 APP 故障、功能异常、无法使用等虚假理由、伪造截图凭证骗取退款。\n")
            append("5、历史存在恶意退款记录、多账号批量付费后退款薅服务反复购买退款")
        }
    }
    appPageScaffold(
        title = "退款规则",
        modifier = modifier,
        onBack = onBack,
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 20.dp, vertical = 16.dp),
    ) {
        // Unstyled segments use this base style; the black spans override only the colour, so size
        // and line height stay uniform.
        Text(
            text = annotatedString,
            style = androidx.compose.ui.text.TextStyle(
                fontSize = 14.sp,
                color = Color(0xFF666666),
                lineHeight = 24.sp
            ),
        )
    }
}
