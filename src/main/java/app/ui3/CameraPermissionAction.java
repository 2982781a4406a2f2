package app.ui3;

import com.valmetia.newime.app.PhotoReadCameraActivity;

import app.util.PermissionSettingsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action for the photo-reading camera activity, chosen by mode. Mode 0 shows a message and
 * finishes the activity. Mode 1 hides the permission dialog and tries to open the camera
 * permission settings, finishing the activity if that cannot be done. Any other mode finishes the
 * activity unless a capture is in progress.
 */
public final class CameraPermissionAction implements Function0 {

    public final int mode;
    public final PhotoReadCameraActivity activity;

    public CameraPermissionAction(PhotoReadCameraActivity photoReadCameraActivity, int mode) {
        this.mode = mode;
        this.activity = photoReadCameraActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PhotoReadCameraActivity photoReadCameraActivity = this.activity;
        switch (mode) {
            case 0: {
                // Used when the rear camera cannot be used. showMessageAndFinish takes the message
                // text.
                photoReadCameraActivity.showMessageAndFinish("后置相机不可用，可从相册选择图片");
                return unit;
            }
            case 1: {
                // The flag is cleared first, so the dialog goes away whether or not settings can
                // be opened.
                photoReadCameraActivity.showPermissionSettings.setValue(false);
                // The launcher callback sends the settings intent through the activity's
                // settingsLauncher. A false return means settings could not be opened, and the
                // activity then finishes.
                if (!PermissionSettingsKt.openPermissionSettings(photoReadCameraActivity, android.Manifest.permission.CAMERA, intent -> {
                    photoReadCameraActivity.settingsLauncher.launch(intent);
                    return unit;
                })) {
                    photoReadCameraActivity.finish();
                }
                return unit;
            }
            default: {
                // While isCapturing is true this does nothing, so an in-progress capture is not
                // cut off.
                if (!((Boolean) photoReadCameraActivity.isCapturing.getValue()).booleanValue()) {
                    photoReadCameraActivity.finish();
                }
                return unit;
            }
        }
    }
}
