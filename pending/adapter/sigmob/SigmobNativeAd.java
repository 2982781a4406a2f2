/*
 * Wraps one loaded Sigmob native ad for the mediation layer. The constructor copies the ad's app
 * info, text, template type, action type and media details into one SparseArray and sends it
 * through the callback inherited from MediationAdSlot, so creating the object is what reports the
 * load. applyFunction then serves host requests by id: readiness, exposure state, marking
 * exposure, binding the host's views to the ad and reading the ad id.
 */
package adapter.sigmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.sdk.base.models.WindAdMetaData;
import com.sigmob.windad.natives.AdAppInfo;
import com.sigmob.windad.natives.WindNativeAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ad.mediation.MediationAdSlot;
import app.ad.view.ViewIds;
import app.oauth.MainThreadTask;
import app.skin2.SkinPackageLoader;
import app.ui3.UrlUtils;
import app.util.MathUtils;

public final class SigmobNativeAd extends MediationAdSlot {

    /**
     * Set only by the exposure request and returned by the exposure-status request.
     */
    public volatile boolean exposed = false;
    public final adapter.sigmob.SigmobNativeLoader loader;
    public final WindNativeAdData nativeAdData;

    public SigmobNativeAd(adapter.sigmob.SigmobNativeLoader loader, WindNativeAdData adData) {
        super(loader.config, loader.adCallback);
        this.loader = loader;
        this.nativeAdData = adData;

        final SparseArray loadedSparseArray = new SparseArray();
        // Any throw while reading app info leaves those keys out, and the rest of the message is
        // still built.
        try {

            AdAppInfo adAppInfo = nativeAdData.getAdAppInfo();
            if (adAppInfo != null) {
                loadedSparseArray.put(8056, adAppInfo.getAppName());
                loadedSparseArray.put(8057, adAppInfo.getAuthorName());
                loadedSparseArray.put(8080, adAppInfo.getPrivacyAgreementUrl());

                loadedSparseArray.put(8081, adAppInfo.getVersionName());
                loadedSparseArray.put(8079, adAppInfo.getPermissionsUrl());
                loadedSparseArray.put(8551, adAppInfo.getDescriptionUrl());
                // App size is stored twice: as a long under 8078 and as returned by the SDK under
                // 8047.
                loadedSparseArray.put(8078, (long) adAppInfo.getAppSize());
                loadedSparseArray.put(8047, adAppInfo.getAppSize());

            }
        } catch (Throwable e){
            e.printStackTrace();
        }

        loadedSparseArray.put(8046, nativeAdData.getDesc());
        loadedSparseArray.put(8048, nativeAdData.getIconUrl());
        loadedSparseArray.put(8045, nativeAdData.getTitle());
        loadedSparseArray.put(8061, nativeAdData.getCTAText());
        // The title is also sent under a second key, 8049.
        loadedSparseArray.put(8049, nativeAdData.getTitle());

        // Pattern type 1 maps to 5, 2 to 3, 3 to 4 and 0 to -1. Any other type leaves key 8060
        // unset, while getTemplateType returns -1 for it.
        switch (nativeAdData.getAdPatternType()) {
            case 1:
                loadedSparseArray.put(8060, 5);
                break;
            case 2:
                loadedSparseArray.put(8060, 3);
                break;
            case 3:
                loadedSparseArray.put(8060, 4);
                break;
            case 0:
                loadedSparseArray.put(8060, -1);
                break;
        }

        // The action type comes from the CTA text, with null treated as empty. Text containing 下载
        // gives 4, and that check wins first; 详情 keeps 3 and 拨打 gives 5. For example, 立即拨打 gives
        // 5, and no text gives 3.
        final String actionDescTmp = nativeAdData.getCTAText() == null ? "" : nativeAdData.getCTAText();
        int actionType = 3;
        if (actionDescTmp.contains("下载")) {
            actionType = 4;
        } else if (!actionDescTmp.contains("详情")) {
            if (actionDescTmp.contains("拨打")) {
                actionType = 5;
            }
        }
        loadedSparseArray.put(8059, (actionType));

        // Media details are best effort: a throw drops the whole detail map from the message.
        try {
            HashMap uridetails = new HashMap<>();
            MathUtils.putValue(uridetails, 4001, nativeAdData.getAdPatternType());
            MathUtils.putValue(uridetails, 4002, nativeAdData.getInteractionType());
            MathUtils.putValue(uridetails, 4003, nativeAdData.getCurrency());
            MathUtils.putValue(uridetails, 4004, nativeAdData.getVideoDuration());
            MathUtils.putValue(uridetails, 4005, nativeAdData.getVideoWidth());
            MathUtils.putValue(uridetails, 4006, nativeAdData.getVideoHeight());
            MathUtils.putValue(uridetails, 4007, nativeAdData.getVideoCurrentPosition());
            MathUtils.putValue(uridetails, 4008, nativeAdData.getVideoProgress());
            MathUtils.putValue(uridetails, 4009, nativeAdData.getVideoCoverImageUrl());
            loadedSparseArray.put(8564, uridetails);
        } catch (Throwable e){

        }
        loadedSparseArray.put(8033, (false));

        // The message id and return type go in last, and then the callback sends the full load
        // report.
        loadedSparseArray.put(-99999987, 8140);
        loadedSparseArray.put(-99999985, Void.class);
        callback.apply(loadedSparseArray);
    }

    /**
     * Uses the same mapping as the constructor, but pattern type 0 and unknown types return -1.
     */
    public int getTemplateType() {
        switch (nativeAdData.getAdPatternType()) {
            case 1:
                return 5;
            case 2:
                return 3;
            case 3:
                return 4;
        }
        return -1;
    }

    @Override
    public Object applyFunction(int functionId, SparseArray array, Class returnClass) {
        if (functionId == 8121) {
            return isReadyStatusForProto2(1, array, returnClass);
        }
        if (functionId == 8120) {
            return exposed;
        }
        // Marks the ad exposed and posts a MainThreadTask for this slot to the main looper. The
        // branch then falls through to the default return for returnClass.
        if (functionId == 8109) {
            exposed = true;
            new Handler(Looper.getMainLooper()).post(
                    new MainThreadTask(this, 2)
            );
        }
        // View binding. The SDK gets the container, click views and creative views, plus a
        // SkinPackageLoader for this slot. The container must be non-null because the logo and
        // media lookups below search inside it.
        if (functionId == 8159) {
            final Activity activity = (Activity) UrlUtils.valueAs(array.get(20033), Activity.class, null);
            final ViewGroup container = (ViewGroup) UrlUtils.valueAs(array.get(8067), ViewGroup.class, null);
            final List clickViews = (List) UrlUtils.valueAs(array.get(8068), List.class, null);
            final List creativeViews = (List) UrlUtils.valueAs(array.get(8069), List.class, null);
            final List closeViews = (List) UrlUtils.valueAs(array.get(8070), List.class, null);
            final ViewIds viewIds = MathUtils.toViewIds(UrlUtils.unwrap(UrlUtils.valueAs(array.get(8071), Object.class, null)));
            nativeAdData.bindViewForInteraction(
                    container,
                    clickViews,
                    creativeViews,
                    null,
                    new SkinPackageLoader(this)
            );
            // Without an activity, no dislike listener is attached.
            if (activity != null) {
                nativeAdData.setDislikeInteractionCallback(activity, new SigmobDislikeListener(this));
            }
            // 设置Logo
            if (nativeAdData.getAdLogo() != null) {
                // A ViewGroup logo slot is emptied and given a new ImageView. The slot is sized
                // 38dp square and rounded to the nearest pixel, for example 38 × 2.75 + 0.5 = 105
                // px; with no activity the size becomes 0. A plain ImageView slot just receives
                // the bitmap.
                View logoView = container.findViewById(viewIds.logoId);
                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                    if (logoView instanceof ViewGroup) {
                        ViewGroup logoContainer = (ViewGroup) logoView;
                        logoContainer.removeAllViews();
                        ImageView logoImageView = new ImageView(logoView.getContext());
                        logoImageView.setImageBitmap(nativeAdData.getAdLogo());
                        logoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ViewGroup.LayoutParams params = logoView.getLayoutParams();
                        params.width = activity != null ? (int) (38 * activity.getResources().getDisplayMetrics().density + 0.5f) : 0;
                        params.height = activity != null ? (int) (38 * activity.getResources().getDisplayMetrics().density + 0.5f) : 0;
                        logoView.setLayoutParams(params);
                        logoContainer.addView(logoImageView, -1, -1);
                    } else if (logoView instanceof ImageView) {
                        ((ImageView) logoView).setImageBitmap(nativeAdData.getAdLogo());
                    }
                }
            }

            // Template 5 binds video into the media view, 3 binds a single image, and 4 binds up
            // to three images. Ids that are missing or are not ImageViews are skipped.
            if (getTemplateType() == 5) {
                final ViewGroup mediaView = (ViewGroup) container.findViewById(viewIds.mediaViewId);
                if (mediaView != null) {
                    nativeAdData.bindMediaView(mediaView, new MediaViewBinder());
                }
            } else if (getTemplateType() == 2 || getTemplateType() == 3) {
                final View imageView = container.findViewById(viewIds.singleImageId);
                if (imageView instanceof ImageView) {
                    List<ImageView> imageViews = new ArrayList<>();
                    imageViews.add((ImageView) imageView);
                    nativeAdData.bindImageViews(imageViews, 0);
                }
            } else if (getTemplateType() == 4) {
                final View imageView1 = container.findViewById(viewIds.imageId1);
                final View imageView2 = container.findViewById(viewIds.imageId2);
                final View imageView3 = container.findViewById(viewIds.imageId3);
                List<ImageView> imageViews = new ArrayList<>();
                if (imageView1 instanceof ImageView) imageViews.add((ImageView) imageView1);
                if (imageView2 instanceof ImageView) imageViews.add((ImageView) imageView2);
                if (imageView3 instanceof ImageView) imageViews.add((ImageView) imageView3);
                // 绑定图片视图
                nativeAdData.bindImageViews(imageViews, 0);
            }
        }
        // Returns a map holding the ad id under adid. Without metadata, or on a throw, it falls
        // through to the default.
        if (functionId == 8239) {
            try {
                final WindAdMetaData windAdMetaData = nativeAdData.getWindAdMetaData();
                if (windAdMetaData != null) {
                    HashMap metaData = new HashMap<>();
                    metaData.put("adid", windAdMetaData.getAdId());
                    return metaData;
                }
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Every other id, and branches that do not return, get UrlUtils' default value for the
        // requested return class.
        return UrlUtils.defaultValue(returnClass);
    }
}
