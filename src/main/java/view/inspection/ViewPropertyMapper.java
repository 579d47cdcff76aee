/*
 * Static wrappers that register view attributes with an inspector PropertyMapper, each under a
 * fixed property name and the given attribute ID. Each returns the property ID that the mapper
 * assigns. A companion stores those IDs during mapping and later passes them to a PropertyReader
 * to read values, so mapping must happen first. A window status-bar setting and an exception
 * factory sit alongside these wrappers.
 */
package view.inspection;

import android.view.Window;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public abstract class ViewPropertyMapper {

    /**
     * mapInt is used for the integer autosize attributes, while the tint and tint-mode attributes
     * go through mapObject because their values are objects, not primitives.
     */
    public static int mapAutoSizeStepGranularity(PropertyMapper mapper, int resourceId) {
        return mapper.mapInt("autoSizeStepGranularity", resourceId);
    }

    public static int mapButtonTint(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("buttonTint", resourceId);
    }

    public static int mapButtonTintMode(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("buttonTintMode", resourceId);
    }

    public static int mapCheckMarkTint(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("checkMarkTint", resourceId);
    }

    public static int mapBackgroundTint(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("backgroundTint", resourceId);
    }

    /**
     * The IntFunction turns each integer value into the name the inspector shows for it.
     */
    public static int mapAutoSizeTextType(PropertyMapper mapper, int resourceId, IntFunction intFunction) {
        return mapper.mapIntEnum("autoSizeTextType", resourceId, intFunction);
    }

    /**
     * Companions throw this when asked to read properties before their IDs have been mapped.
     */
    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    /**
     * Turning off contrast enforcement stops the system from adding a scrim behind a transparent
     * status bar.
     */
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static int mapBackgroundTintMode(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("backgroundTintMode", resourceId);
    }

    public static int mapCheckMarkTintMode(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("checkMarkTintMode", resourceId);
    }

    public static int mapTint(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("tint", resourceId);
    }

    public static int mapTintMode(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("tintMode", resourceId);
    }

    public static int mapDrawableTint(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("drawableTint", resourceId);
    }

    public static int mapDrawableTintMode(PropertyMapper mapper, int resourceId) {
        return mapper.mapObject("drawableTintMode", resourceId);
    }

    public static int mapAutoSizeMaxTextSize(PropertyMapper mapper, int resourceId) {
        return mapper.mapInt("autoSizeMaxTextSize", resourceId);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper mapper, int resourceId) {
        return mapper.mapInt("autoSizeMinTextSize", resourceId);
    }
}
