/*
 * Bridges an Android SurfaceView or TextureView to native rendering code. It tracks the view's
 * current Surface and size and forwards surface created, changed and destroyed events to native
 * methods, passing mNative each time. attach builds an adapter and hooks it into the view. For a
 * SurfaceView it registers as a holder callback. For a TextureView it takes over the single
 * listener slot but keeps the old listener, which still gets every texture event. detach unhooks
 * the adapter, restores that listener and clears the stored surface and size.
 */
package com.alibaba.aoq.clientsdk;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class AoqRenderViewAdapter implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    @NonNull
    private final View sourceView;
    /**
     * Starts at 0 by Java default. It is passed as nativePtr to every native call, and detach
     * sends no destroyed notice while it is 0.
     */
    private long mNative;
    @Nullable
    private Surface mSurface;
    @Nullable
    private TextureView.SurfaceTextureListener originalTextureListener;
    /**
     * Last known size, reset to 0 whenever the surface goes away or the adapter detaches.
     */
    private int mWidth;
    private int mHeight;

    private AoqRenderViewAdapter(@NonNull View sourceView) {
        this.sourceView = sourceView;
    }

    @NonNull
    public static AoqRenderViewAdapter attach(@NonNull View videoView) {
        AoqRenderViewAdapter adapter = new AoqRenderViewAdapter(videoView);
        adapter.attachToView();
        return adapter;
    }


    private void attachToView() {
        // Precondition: videoView must be a SurfaceView or a TextureView; any other View fails the
        // cast below with ClassCastException.
        if (sourceView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) sourceView;
            SurfaceHolder holder = surfaceView.getHolder();

            // The holder's surface and the view's current size are captured now; later
            // surfaceChanged calls overwrite them.
            mSurface = holder.getSurface();
            mWidth = sourceView.getWidth();
            mHeight = sourceView.getHeight();

            holder.addCallback(this);
        } else {

            TextureView textureView = (TextureView) sourceView;

            // Saved before the replacement below, because a TextureView holds one listener and
            // setting this adapter would otherwise cut the old one off.
            originalTextureListener = textureView.getSurfaceTextureListener();

            // When the texture already exists, its available callback has already happened, so the
            // surface is built here instead.
            if (textureView.isAvailable()) {
                // 已经有可用的 SurfaceTexture
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

                if (surfaceTexture != null) {
                    // Wrapping the texture in a new Surface makes the adapter its owner,
                    // responsible for releasing it.
                    mSurface = new Surface(surfaceTexture);
                    mWidth = textureView.getWidth();
                    mHeight = textureView.getHeight();
                }
            }
            // 无论是否已经可用，都设置监听，以便后续事件也能被处理
            textureView.setSurfaceTextureListener(this);

        }
    }

    private void setNative(long nativePtr) {
        this.mNative = nativePtr;
    }

    public void detach() {
        // The destroyed notice needs both a nonzero mNative and a surface, so detaching an adapter
        // that never got a surface sends nothing.
        if (mNative != 0 && mSurface != null) {
            nativeNotifySurfaceDestroyed(mNative, mSurface);
        }

        if (sourceView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) sourceView).getHolder();
            holder.removeCallback(this);
            mSurface = null;
            mWidth = 0;
            mHeight = 0;
        } else if (sourceView instanceof TextureView) {
            TextureView textureView = (TextureView) sourceView;

            // The old listener is restored only if the adapter is still the installed one, so a
            // listener set after attach is left in place.
            if (textureView.getSurfaceTextureListener() == this) {
                textureView.setSurfaceTextureListener(originalTextureListener);
            }
            // Released here because this Surface was created in attachToView or
            // onSurfaceTextureAvailable.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mWidth = 0;
            mHeight = 0;
        }
    }

    // ================= SurfaceHolder. Callback 实现 =================

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurface = holder.getSurface();
        // Only the surface is sent here; the size arrives in the surfaceChanged call that follows
        // creation.
        nativeNotifySurfaceCreated(mNative, mSurface);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        mSurface = holder.getSurface();
        mWidth = width;
        mHeight = height;
        nativeNotifySurfaceChanged( mNative, mSurface,width, height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Native code is told before the reference is cleared, so it still receives the surface
        // that is going away.
        nativeNotifySurfaceDestroyed( mNative, mSurface);
        mSurface = null;
        mWidth = 0;
        mHeight = 0;
    }

    // ================= TextureView.SurfaceTextureListener 实现 =================

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Created and changed are sent together because the first size comes with this call. For a
        // 1080 by 1920 texture, native code sees created, then changed with 1080 and 1920.
        mSurface = new Surface(surfaceTexture);
        mWidth = width;
        mHeight = height;
        nativeNotifySurfaceCreated(mNative, mSurface);
        nativeNotifySurfaceChanged(mNative, mSurface,width, height);

        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        mWidth = width;
        mHeight = height;
        // Only the size changes here; the same Surface object still wraps the texture.
        nativeNotifySurfaceChanged(mNative, mSurface, width, height);

        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        nativeNotifySurfaceDestroyed(mNative, mSurface);
        if (mSurface != null) {
            mSurface.release();  // 你负责管理，在这里释放，避免泄漏
            mSurface = null;
        }
        mWidth = 0;
        mHeight = 0;

        // 如果有原有监听，返回它的值
        if (originalTextureListener != null) {
            // When there is an original listener, its answer decides whether the TextureView
            // releases the SurfaceTexture, since that listener may still be using it.
            return originalTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
        }

        // Returning true lets the TextureView release the SurfaceTexture, because the adapter has
        // already released its own Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
        // Frame updates need no native notice, so they are only passed on.
        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    /**
     * These are static, so the adapter object itself is not passed; native code tells adapters
     * apart only by nativePtr and the surface.
     */
    private static native void nativeNotifySurfaceCreated(long nativePtr, Surface surface);
    private static native void nativeNotifySurfaceChanged(long nativePtr, Surface surface, int width, int height);
    private static native void nativeNotifySurfaceDestroyed(long nativePtr, Surface surface);
}
