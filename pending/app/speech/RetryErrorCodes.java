/*
 * Set holding only ComposableLabel.DEFAULT, exposed as a shared constant.
 */
package app.speech;

import java.util.Set;

import app.ime.util2.ListUtils;

public abstract class RetryErrorCodes {
    public static final Set codes = ListUtils.setOf(ComposableLabel.DEFAULT);
}
