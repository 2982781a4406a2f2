/*
 * Implements AutoCloseable so that close reads one static field chosen by discriminator$0. A value
 * of 0 reads AnnouncementDialogs.LocalAnnouncementState, 1 reads DelayedHandlerTask.tokenCounter,
 * and other values do nothing.
 */
package app.ui2;

import androidx.compose.runtime.ProvidableCompositionLocal;

import java.util.concurrent.atomic.AtomicLong;

import app.ui3.DelayedHandlerTask;

public final class ClosableResource implements AutoCloseable {
    public final int discriminator$0;

    /**
     * The discriminator is fixed for the object's lifetime, so repeated close calls repeat the
     * same read.
     */
    public ClosableResource(int discriminator) {
        this.discriminator$0 = discriminator;
    }

    @Override
    public final void close() {
        // Reading the static fields only makes sure their holder classes are initialised.
        switch (this.discriminator$0) {
            case 0: {
                ProvidableCompositionLocal local = AnnouncementDialogs.LocalAnnouncementState;
                return;
            }
            case 1: {
                AtomicLong counter = DelayedHandlerTask.tokenCounter;
                return;
            }
            // Any other discriminator returns without touching either class.
            default:
                return;
        }
    }

    private final void noop() {
    }
}
