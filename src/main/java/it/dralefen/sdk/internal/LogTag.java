package it.dralefen.sdk.internal;

/**
 * All tags share the "Dralefen" prefix (NET is "Dralefen.Net"), so filtering on "Dralefen" catches every
 * one of them.
 */
public class LogTag {

    public static final String GENERAL = "Dralefen";

    public static final String WORKFLOW = GENERAL + ".Workflow";

    public static final String DETECTION = GENERAL + ".Detection";

    public static final String CAMERA = GENERAL + ".Camera";

    public static final String IMAGEMATCH = GENERAL + ".ImageMatching";

    public static final String SCANNER = GENERAL + ".Scanner";

    public static final String STORAGE = GENERAL + ".Storage";

    public static final String NET = GENERAL + ".Net";

    public static final String ANALYTICS = GENERAL + ".Analytics";

    public static final String LENS = GENERAL + ".Lens";

}
