/*
 * Supplies the Compose content for the photo-reading camera screen, with the branch chosen by
 * mode. Mode 0 is the outer content: it provides text colours around a remembered mode-1 instance
 * of this same class. Mode 1 draws the capture screen once camera info is present. While the
 * activity's permission-settings flag is true, mode 1 also shows an alert dialog. In that dialog,
 * dismissing or cancelling finishes the activity and confirming goes through
 * CameraPermissionAction mode 1. Both modes read state held on the activity, so changes to
 * cameraInfo or showPermissionSettings drive recomposition.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.valmetia.newime.app.PhotoReadCameraActivity;

import app.kotlin.descriptors.FunctionDescriptor;
import app.theme.AppTextColors;
import app.ui2.AppDialog;
import app.ui2.AppDialogAction;
import app.ui2.ButtonVariant;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CameraPermissionContent implements Function2 {

    /**
     * 0 builds the outer wrapper; any other value builds the inner screen content.
     */
    public final int mode;
    public final PhotoReadCameraActivity activity;

    public CameraPermissionContent(PhotoReadCameraActivity photoReadCameraActivity, int i) {
        this.mode = i;
        this.activity = photoReadCameraActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        PhotoReadCameraActivity photoReadCameraActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Integer) obj2).intValue();
                int i = PhotoReadCameraActivity.initialValue;
                // When (changedFlags & 3) == 2, the caller reports no changed inputs, so the body
                // is skipped and the earlier output is reused through skipToGroupEnd.
                if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-131209965, changedFlags, -1, "com.valmetia.newime.app.PhotoReadCameraActivity.onCreate.<anonymous> (PhotoReadCameraActivity.kt:72)");
                    }
                    // The lambda key 857126074 equals the trace key in the default branch, so this
                    // wraps the mode-1 content of this class. rememberComposableLambda keeps one
                    // lambda instance across recompositions of this scope.
                    AppTextColors.provideTextColors(null, ComposableLambdaKt.rememberComposableLambda(857126074, true, new CameraPermissionContent(photoReadCameraActivity, 1), composer, 54), composer, 48, 1);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer composer2 = (Composer) obj;
                int changedFlags2 = ((Integer) obj2).intValue();
                int i2 = PhotoReadCameraActivity.initialValue;
                if (composer2.shouldExecute((changedFlags2 & 3) != 2, changedFlags2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(857126074, changedFlags2, -1, "com.valmetia.newime.app.PhotoReadCameraActivity.onCreate.<anonymous>.<anonymous> (PhotoReadCameraActivity.kt:73)");
                    }
                    // A null value means no camera spec yet, and only an empty group is emitted. A
                    // non-null spec is handed to captureScreen.
                    PhotoCameraSpec photoCameraSpec = (PhotoCameraSpec) photoReadCameraActivity.cameraInfo.getValue();
                    if (photoCameraSpec == null) {
                        // Each branch opens a replace group with its own key, so switching between
                        // null and non-null replaces the group contents rather than reusing
                        // mismatched slots.
                        composer2.startReplaceGroup(1062327776);
                    } else {
                        composer2.startReplaceGroup(1062327777);
                        photoReadCameraActivity.captureScreen(photoCameraSpec, composer2, 0);
                    }
                    // A single endReplaceGroup closes whichever of the two groups was opened
                    // above.
                    composer2.endReplaceGroup();
                    // CameraPermissionAction mode 1 sets this flag to false before it opens
                    // settings, so confirming removes the dialog on the next recomposition.
                    if (((Boolean) photoReadCameraActivity.showPermissionSettings.getValue()).booleanValue()) {
                        composer2.startReplaceGroup(1062480142);
                        boolean zChangedInstance = composer2.changedInstance(photoReadCameraActivity);
                        Object objRememberedValue = composer2.rememberedValue();
                        // Each of the three callbacks is rebuilt only when the activity instance
                        // changes or the slot is still empty, so the dialog sees stable lambdas
                        // across recompositions.
                        if (zChangedInstance || objRememberedValue == Composer.Companion.getEmpty()) {
                            // The dismiss-request handler is a reference to the activity's
                            // finish().
                            objRememberedValue = new ReceiverActionFunction(0, photoReadCameraActivity, PhotoReadCameraActivity.class, "finish", "finish()V", 0, 29);
                            composer2.updateRememberedValue(objRememberedValue);
                        }
                        FunctionDescriptor functionDescriptor = (FunctionDescriptor) objRememberedValue;
                        boolean zChangedInstance2 = composer2.changedInstance(photoReadCameraActivity);
                        Object objRememberedValue2 = composer2.rememberedValue();
                        if (zChangedInstance2 || objRememberedValue2 == Composer.Companion.getEmpty()) {
                            // Confirm runs CameraPermissionAction mode 1. That mode clears the
                            // flag, then either launches the settings intent or finishes the
                            // activity.
                            objRememberedValue2 = new CameraPermissionAction(photoReadCameraActivity, 1);
                            composer2.updateRememberedValue(objRememberedValue2);
                        }
                        Function0 function0 = (Function0) objRememberedValue2;
                        // Confirm button with its label and default styling. Only the text and the
                        // callback are set explicitly.
                        AppDialogAction appDialogAction = new AppDialogAction("去设置", function0, null, false, null, 0L, 0L, null, 508);
                        boolean zChangedInstance3 = composer2.changedInstance(photoReadCameraActivity);
                        Object objRememberedValue3 = composer2.rememberedValue();
                        if (zChangedInstance3 || objRememberedValue3 == Composer.Companion.getEmpty()) {
                            // The cancel handler is a second reference to finish(), remembered in
                            // its own slot.
                            objRememberedValue3 = new ActionFunction(0, photoReadCameraActivity, PhotoReadCameraActivity.class, "finish", "finish()V", 0, 0);
                            composer2.updateRememberedValue(objRememberedValue3);
                        }
                        Function0 function02 = (Function0) ((FunctionDescriptor) objRememberedValue3);
                        // Arguments in order: dismiss handler, title, message, the confirm action
                        // and an outlined cancel action. The trailing null and default arguments
                        // leave the other dialog slots unset.
                        AppDialog.showAlertDialog((Function0) functionDescriptor, "开启相机权限", "请在应用权限设置中允许使用相机，以拍摄要朗读的文字。", appDialogAction, new AppDialogAction("取消", function02, ButtonVariant.OUTLINED, false, null, 0L, 0L, null, 504), null, null, null, null, null, null, 0.0f, composer2, 432, 0, 16352);
                    } else {
                        // The no-dialog path uses its own group key, so toggling the flag swaps
                        // between the two groups.
                        composer2.startReplaceGroup(1059201768);
                    }
                    composer2.endReplaceGroup();
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
