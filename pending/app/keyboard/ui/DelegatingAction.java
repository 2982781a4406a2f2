/*
 * Wraps one stored action and runs it on invoke, with kind choosing what comes back. Kind 0 runs
 * the block and returns Boolean.TRUE. Kinds 1 to 4, 6 and 7 run it and return f3.z_2.a. Kind 5
 * hands the block to NavControllerImpl.h, and any other kind hands it to Handshake.a, returning
 * whatever those calls give back.
 */
package app.keyboard.ui;

import androidx.navigation.internal.NavControllerImpl;

import kotlin.jvm.functions.Function0;

import okhttp3.Handshake;

public final class DelegatingAction implements Function0 {

    public final int kind;

    public final Function0 block;

    public DelegatingAction(Function0 block, int kind) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.block.invoke();
                return Boolean.TRUE;
            case 1:
                this.block.invoke();
                return f3.z_2.a;
            case 2:
                this.block.invoke();
                return f3.z_2.a;
            case 3:
                this.block.invoke();
                return f3.z_2.a;
            case 4:
                this.block.invoke();
                return f3.z_2.a;
            case 5:
                return NavControllerImpl.h(this.block);
            case 6:
                this.block.invoke();
                return f3.z_2.a;
            case 7:
                this.block.invoke();
                return f3.z_2.a;
            default:
                return Handshake.a(this.block);
        }
    }
}
