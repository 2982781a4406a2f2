package app.ui3;

import com.valmetia.newime.app.PhotoReadCameraActivity;

import app.util3.AppUtils2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Camera-screen action chosen by mode. Mode 0 reports via showMessageAndFinish. Mode 1 goes to
 * permission settings. Any other value closes the screen unless a capture is running.
 */
public final class CameraPermissionAction implements Function0 {

    public final int mode;
    public final PhotoReadCameraActivity activity;

    public CameraPermissionAction(PhotoReadCameraActivity photoReadCameraActivity, int i) {
        this.mode = i;
        this.activity = photoReadCameraActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PhotoReadCameraActivity photoReadCameraActivity = this.activity;
        switch (mode) {
            case 0: {
                int i = PhotoReadCameraActivity.initialValue;
                photoReadCameraActivity.showMessageAndFinish("后置相机不可用，可从相册选择图片");
                return unit;
            }
            case 1: {
                int i = PhotoReadCameraActivity.initialValue;
                // The flag is cleared before opening settings, so the dialog is hidden whether or
                // not opening succeeds.
                photoReadCameraActivity.showPermissionSettings.setValue(false);
                // If openPermissionSettings returns false, the activity finishes.
                if (!AppUtils2.openPermissionSettings(photoReadCameraActivity, android.Manifest.permission.CAMERA, new androidx.room.c_2(photoReadCameraActivity, 10))) {
                    photoReadCameraActivity.finish();
                }
                return unit;
            }
            default: {
                int i = PhotoReadCameraActivity.initialValue;
                // The screen stays open while isCapturing is true.
                if (!((Boolean) photoReadCameraActivity.isCapturing.getValue()).booleanValue()) {
                    photoReadCameraActivity.finish();
                }
                return unit;
            }
        }
    }
}
