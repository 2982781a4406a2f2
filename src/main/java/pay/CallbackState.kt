package pay

/** Outcome of a payment callback (Alipay result status or WeChat errCode). */
enum class CallbackState { Success, Cancelled, Failed, Processing }
