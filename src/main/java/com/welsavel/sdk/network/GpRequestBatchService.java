package com.welsavel.sdk.network;

import androidx.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * This class process batch request.
 * <p>
 * Batch requests attempts to process all the request on a single background thread.
 */
public final class GpRequestBatchService {
    static final String TAG = GpRequestBatchService.class.getSimpleName();

    /**
     * Base interface object for Validator and BatchValidator.
     */
    public interface Validator {
        boolean requestWasSuccessful(GpRequest request, @NonNull GpNetworkResponse response);
    }

    //region Overloaded Methods

    /**
     * Process a batch of request.
     * <p>
     * If one of the request fails, the rest won't be processed. Requests that were previously processed
     * won't be re-processed either.
     * <p>
     * If a Validator is provided, onSuccess is invoked only when every request of the batch succeeded,
     * otherwise onFail is invoked with the request that failed.
     * The Validator is only used if the GpRequest doesn't have a validator already.
     * <p>
     * DO BATCH REQUEST AT YOUR OWN RISK!!!
     *
     * @param list      request to be procesed.
     * @param validator to validate success of response, if null all responses are
     *                  considered to be successful.
     */
    public static void make(List<GpRequest> list, BatchValidator validator) {
        // A null or empty list returns at once, so neither onSuccess nor onFail is ever called for
        // it.
        if (list == null || list.isEmpty()) {
            return;
        }

        // The list is copied before going to the background thread, so later changes to the
        // caller's list do not affect this batch.
        final List<GpRequest> requests = new ArrayList<>(list);

        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doMake(requests, validator);
                } catch (Throwable e) {
                    // Any throwable from a request or validator ends the batch; onFail gets a null
                    // request because the failing request is not known here.
                    if (validator != null) {
                        validator.onFail(e, null);
                    }
                    WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Process a batch of request.
     * <p>
     * If one of the request fails, the rest won't be processed. Requests that were previously processed
     * won't be re-processed either.
     * <p>
     * DO BATCH REQUEST AT YOUR OWN RISK!!!
     *
     * @param list request to be procesed.
     */
    public static void make(List<GpRequest> list) {
        make(list, null);
    }

    //endregion

    //region Private Methods

    private static void doMake(List<GpRequest> list, BatchValidator validator) throws Exception {
        int length = list.size();
        WelsavelSdk.getLogger().d(TAG, "Start Batch Request. Size " + length);
        GpRequest request;
        GpNetworkResponse response;
        Validator requestValidator;
        for (int i = 0; i < length; i++) {
            request = list.get(i);

            // This blocks the worker thread, so requests run one at a time in list order.
            response = request.blockThreadGetResponse();

            // A request's own validator wins; the batch validator is only the fallback. With
            // neither, the response counts as a success.
            requestValidator = request.getRequestValidator() != null ? request.getRequestValidator() : validator;

            if (requestValidator != null && !requestValidator.requestWasSuccessful(request, response)) {
                WelsavelSdk.getLogger().d(TAG, "Batch Request Failed for " + i);
                // Failure is reported only through the batch validator, even when a request's own
                // validator rejected the response.
                if (validator != null) {
                    validator.onFail(new SdkNetworkException("Batch Request Failed for " + i), request);
                }
                // Returning here skips every later request and never calls onSuccess.
                return;
            }

            WelsavelSdk.getLogger().d(TAG, "Batch Request Succeed for request " + i);
        }

        WelsavelSdk.getLogger().d(TAG, "Batch Request: All Request Succeed");
        if (validator != null) {
            validator.onSuccess();
        }
    }

    //endregion

    /**
     * Interface to process response and failure of batch request.
     */
    public interface BatchValidator extends Validator {
        /**
         * Method to be invoked on Batch request success.
         */
        void onSuccess();

        /**
         * Method invoked on batch request failure.
         *
         * @param e       Throwable that caused the batch request to fail.
         * @param request request that caused the batch request to fail.
         */
        void onFail(@NonNull Throwable e, GpRequest request);
    }
}
