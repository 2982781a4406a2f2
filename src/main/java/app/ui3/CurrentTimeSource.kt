/*
 * Implements () -> Long, so it can be passed wherever a millisecond clock function is expected.
 */
package app.ui3

/** 返回当前系统时间（毫秒）。 */
class CurrentTimeSource : () -> Long {
  override fun invoke(): Long = System.currentTimeMillis()
}
