/*
 * Holds one WebViewTransport; equality and hashing compare that transport.
 */
package app.bridge

data class Attached(val transport: WebViewTransport)
