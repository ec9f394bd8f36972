/*
 * Provides a process-wide logging facade over the shared internal Logging instance. getInstance
 * creates the shared object on first call. setLogLevel, getLogLevel and getLogger pass straight
 * through to that Logging. setLogger first wraps the caller's DralefenLogger in a
 * PublicLoggerWrapper and then hands the wrapper over, so what getLogger later returns comes from
 * Logging rather than being the caller's object.
 */
package it.dralefen.sdk.util;

import it.dralefen.sdk.internal.util.Logging;
import it.dralefen.sdk.internal.util.PublicLoggerWrapper;

public final class DralefenLogging {
    public static final int DEBUG = 3;
    /**
     * DEFAULT and NONE are both Integer.MAX_VALUE, so passing either to setLogLevel stores the
     * same level and getLogLevel cannot tell them apart.
     */
    public static final int DEFAULT = 2147483647;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    public static final int NONE = 2147483647;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    private static DralefenLogging sLogging;
    private Logging logging;

    /**
     * Builds the single instance on first call around the shared Logging. The method and the inner
     * block both lock DralefenLogging.class.
     */
    public static synchronized DralefenLogging getInstance() {
        DralefenLogging dralefenLogging;
        synchronized (DralefenLogging.class) {
            if (sLogging == null) {
                sLogging = new DralefenLogging(Logging.getInstance());
            }
            dralefenLogging = sLogging;
        }
        return dralefenLogging;
    }

    public void setLogLevel(int level) {
        this.logging.setLogLevel(level);
    }

    public int getLogLevel() {
        return this.logging.getLogLevel();
    }

    public DralefenLogger getLogger() {
        return this.logging.getLogger();
    }

    public synchronized void setLogger(DralefenLogger logger) {
        this.logging.setLogger(new PublicLoggerWrapper(logger));
    }

    protected DralefenLogging(Logging logging) {
        this.logging = logging;
    }

    private DralefenLogging() {
    }
}
