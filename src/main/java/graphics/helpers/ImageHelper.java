/*
 * Static helpers that configure an ImageDecoder and an AnimatedImageDrawable.
 */
package graphics.helpers;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;

public abstract class ImageHelper
{
    public static void useSoftwareAllocator(ImageDecoder decoder)
    {
        // 1 is ImageDecoder.ALLOCATOR_SOFTWARE, which decodes into software memory rather than
        // hardware bitmaps.
        decoder.setAllocator(1);
    }

    public static void setInfiniteRepeat(AnimatedImageDrawable animatedImageDrawable)
    {
        // -1 is AnimatedImageDrawable.REPEAT_INFINITE, so the animation loops forever.
        animatedImageDrawable.setRepeatCount(-1);
    }
}
