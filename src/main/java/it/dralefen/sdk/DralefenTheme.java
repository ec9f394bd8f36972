package it.dralefen.sdk;

/**
 * Lets the host override the lens UI's colours, fonts, strings, icons and header styles, each by
 * its resource name.
 */
public interface DralefenTheme {

    void resetToDefaults();

    void setFloat(String resourceName, float resourceValue);

    void setString(String resourceName, String resourceValue);

    void setResourceId(String resourceName, int resourceId);

    void setARGBColor(String resourceName, int argbColorValue);

    void setAppearanceStyle(String resourceName, Enum resourceValue);
}
