/*
 * Carries an integer code and a nullable sid as a RecognizerCallback value.
 */
package app.speech

data class Error(val code: Int, val sid: String?) : RecognizerCallback
