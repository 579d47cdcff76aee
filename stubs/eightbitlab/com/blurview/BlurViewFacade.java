// Stand-in for BlurView (BlurViewFacade): a plain stand-in, the library can't be had here.
package eightbitlab.com.blurview;

public interface BlurViewFacade {
    /**
     * Only this method exists here; the library's facade also offers setOverlayColor and
     * setBlurEnabled.
     */
    BlurViewFacade setBlurRadius(float radius);
}
