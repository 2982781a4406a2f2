/*
 * An IllegalArgumentException for configuration errors, built from a message alone or with a code.
 */
package app.ui3

class IllegalConfigException : IllegalArgumentException {

    constructor(message: String) : super(message)

    constructor(message: String?, code: Int) : super(message)
}
