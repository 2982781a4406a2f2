/*
 * Distinct inline type wrapping a String, usually unboxed at runtime.
 */
package app.ads

@JvmInline
value class AdFrequencyIdentity(val value: String)
