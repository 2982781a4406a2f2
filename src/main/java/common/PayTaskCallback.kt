package common

/** Told when Alipay's SDK shows or hides its loading indicator during a payment. */
fun interface PayTaskCallback {
    fun onLoading(showing: Boolean)
}
