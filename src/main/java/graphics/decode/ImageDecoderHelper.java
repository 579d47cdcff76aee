/*
 * Static wrappers that set how an ImageDecoder allocates and sizes decoded bitmaps, plus a type
 * check for a decoder source and a query for the music stream's minimum volume.
 */
package graphics.decode;

import android.graphics.ImageDecoder;
import android.media.AudioManager;

public abstract class ImageDecoderHelper {

    // Only checks the type: throws ClassCastException if the object is not an ImageDecoder.Source.
    public static void castToImageSource(Object source) {
        ImageDecoder.Source imageSource = (ImageDecoder.Source) source;
    }

    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void useLowRamMemorySizePolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    /**
     * Hardware allocation gives bitmaps that cannot be modified and whose pixels cannot be read in
     * software, so use the software allocator when that access is needed.
     */
    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    public static int getMinStreamVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }
}
