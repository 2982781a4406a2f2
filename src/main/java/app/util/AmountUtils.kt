package app.util

import java.math.BigDecimal

/** True when the price text ("¥1", "1.00" …) is exactly one yuan. */
fun String.isAmountOne(): Boolean =
    trim().removePrefix("¥").trim().toBigDecimalOrNull()?.compareTo(BigDecimal.ONE) == 0
