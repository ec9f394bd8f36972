package com.welsavel.sdk;

/**
 * Told when an initialization ends.
 *
 * @param <T> the result of the initialization
 */
public interface SdkFeatureInitListener<T> {
    /**
     * A listener that ignores both outcomes
     */
    @SuppressWarnings("rawtypes")
    SdkFeatureInitListener DUMMY = new SdkFeatureInitListener() {
        @Override
        public void initSuccessful(Object result) {
        }

        @Override
        public void initError(Exception exception) {
        }
    };

    void initSuccessful(T result);

    void initError(Exception exception);
}
