/*
 * Builds layer coordinators for a lens, choosing the coordinator class from the lens id and from
 * the capture modes that DralefenUIParams derives from option maps. The dependencies given to the
 * public constructor are shared by every coordinator this factory builds. Each call asks
 * DralefenSearchHistoryManagerFactory for a new history manager or batch storage manager. Call
 * setOptions first if batch mode or a results list type should apply, because isBatchLens and
 * getSearchResultsListType read only that stored map. Every create method rejects a null
 * presentation controller with an UNKNOWN DralefenError.
 */
package it.dralefen.sdk.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.util.HashMap;

public class DralefenLayerCoordinatorFactory {
    /**
     * Shared by the three create methods for their null-controller DralefenError.
     */
    private static final String ERROR_MESSAGE_INVALID_PRESENTATION_CONTROLLER = "Layer presentation controller cannot be null.";

    /**
     * Final fields must be assigned in every constructor, so each one is set to null here; because
     * the constructor is private, only this class can call it.
     */
    private DralefenLayerCoordinatorFactory() {
        context                          = null;
        labsManager                      = null;
        bitmapUtils                      = null;
        configHelper                     = null;
        responseHelper                   = null;
        dralefenSearchHistoryManagerFactory = null;
        eventReporter                    = null;
        theme                            = null;
    }

    public DralefenLayerCoordinatorFactory(Context context, LabsManager labsManager, BitmapUtils bitmapUtils, ConfigHelper configHelper, DralefenSearchResponseHelper responseHelper, DralefenSearchHistoryManagerFactory dralefenSearchHistoryManagerFactory, EventReporter eventReporter, DralefenTheme theme) {
        // These checks run only when Java assertions are enabled; otherwise null dependencies are
        // stored as given.
        assert context != null;
        assert labsManager != null;
        assert bitmapUtils != null;
        assert configHelper != null;
        assert responseHelper != null;
        assert dralefenSearchHistoryManagerFactory != null;
        assert eventReporter != null;
        assert theme != null;

        this.context                          = context;
        this.labsManager                      = labsManager;
        this.bitmapUtils                      = bitmapUtils;
        this.configHelper                     = configHelper;
        this.responseHelper                   = responseHelper;
        this.dralefenSearchHistoryManagerFactory = dralefenSearchHistoryManagerFactory;
        this.eventReporter                    = eventReporter;
        this.theme                            = theme;
    }

    DralefenBatchCaptureLayerCoordinator createBatchCaptureCoordinator(
            DralefenLayerPresentationController layerPresentationController,
            DralefenUIDelegate uiDelegate,
            DralefenSession dralefenSession) {
        if (layerPresentationController == null) {
            throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INVALID_PRESENTATION_CONTROLLER);
        }
        // The theme is cast to DralefenThemeImpl, so any other DralefenTheme implementation throws
        // ClassCastException here.
        return new DralefenBatchCaptureLayerCoordinator(
                layerPresentationController,
                (DralefenThemeImpl) theme,
                uiDelegate,
                eventReporter,
                context,
                dralefenSession,
                dralefenSearchHistoryManagerFactory.createBatchCaptureStorageManager(context)
        );
    }

    /**
     * Throws DralefenError for a null controller, a null lens id or an unrecognised lens id. It never
     * returns null.
     */
    DralefenLayerCoordinatorBase createCoordinator(
            DralefenLayerPresentationController layerPresentationController,
            DralefenUIDelegate uiDelegate,
            String lensId,
            DralefenSession dralefenSession,
            @Nullable HashMap<String, Object> options) {
        if (layerPresentationController == null) {
            throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INVALID_PRESENTATION_CONTROLLER);
        }
        // Rejecting null here, before the batch lookup and the switch, means neither of them ever
        // receives a null id.
        if (lensId == null) {
            throw new DralefenError(DralefenErrorType.INVALID_LENS);
        }

        // Batch mode is looked up in the map stored by setOptions, not in the options argument. A
        // lens in batch mode gets the batch coordinator whatever its id, even an id that the
        // switch below would reject.
        if (isBatchLens(lensId)) {
            return createBatchCaptureCoordinator(layerPresentationController, uiDelegate, dralefenSession);
        }
        // True only when the options argument maps this lens to SINGLE capture mode; any other
        // returned mode, including null, gives false because equals is called on the enum
        // constant.
        final boolean showAutoLayerIfSingleResult = DralefenOptions.LensCaptureMode.SINGLE.equals(DralefenUIParams.getCaptureModeForLens(lensId, options));
        // The string switch matches ids exactly and is case-sensitive, so "dralefen.2D" builds an
        // image match coordinator while "dralefen.2d" reaches default.
        switch (lensId) {
            case "dralefen.1D":
                // The four branches pass the same arguments and differ only in the class they
                // build; each call gets its own history manager from create(context).
                return new DralefenBarcodeLayerCoordinator(
                        layerPresentationController,
                        (DralefenThemeImpl) theme,
                        uiDelegate,
                        eventReporter,
                        bitmapUtils,
                        configHelper,
                        responseHelper,
                        dralefenSession,
                        dralefenSearchHistoryManagerFactory.create(context),
                        labsManager,
                        showAutoLayerIfSingleResult,
                        getSearchResultsListType()
                );
            case "dralefen.universal":
                return new DralefenUniversalLayerCoordinator(
                        layerPresentationController,
                        (DralefenThemeImpl) theme,
                        uiDelegate,
                        eventReporter,
                        bitmapUtils,
                        configHelper,
                        responseHelper,
                        dralefenSession,
                        dralefenSearchHistoryManagerFactory.create(context),
                        labsManager,
                        showAutoLayerIfSingleResult,
                        getSearchResultsListType()
                );
            case "dralefen.2D":
                return new DralefenImageMatchLayerCoordinator(
                        layerPresentationController,
                        (DralefenThemeImpl) theme,
                        uiDelegate,
                        eventReporter,
                        bitmapUtils,
                        configHelper,
                        responseHelper,
                        dralefenSession,
                        dralefenSearchHistoryManagerFactory.create(context),
                        labsManager,
                        showAutoLayerIfSingleResult,
                        getSearchResultsListType()
                );
            case "dralefen.3D":
                return new DralefenVisualSearchLayerCoordinator(
                        layerPresentationController,
                        (DralefenThemeImpl) theme,
                        uiDelegate,
                        eventReporter,
                        bitmapUtils,
                        configHelper,
                        responseHelper,
                        dralefenSession,
                        dralefenSearchHistoryManagerFactory.create(context),
                        labsManager,
                        showAutoLayerIfSingleResult,
                        getSearchResultsListType()
                );
            default:
                throw new DralefenError(DralefenErrorType.INVALID_LENS);
        }
    }

    /**
     * Uses the regular history manager from create(context) rather than the batch storage manager,
     * and takes no auto-layer flag; the list type still comes from the stored options.
     */
    DralefenSearchHistoryLayerCoordinator createSearchHistoryCoordinator(
            DralefenLayerPresentationController layerPresentationController,
            DralefenUIDelegate uiDelegate,
            DralefenSession dralefenSession) {
        if (layerPresentationController == null) {
            throw new DralefenError(DralefenErrorType.UNKNOWN, ERROR_MESSAGE_INVALID_PRESENTATION_CONTROLLER);
        }
        return new DralefenSearchHistoryLayerCoordinator(
                context,
                layerPresentationController,
                (DralefenThemeImpl) theme,
                dralefenSearchHistoryManagerFactory.create(context),
                uiDelegate,
                eventReporter,
                dralefenSession,
                bitmapUtils,
                responseHelper,
                labsManager,
                getSearchResultsListType()
        );
    }

    /**
     * Returns false for any mode other than BATCH, including null.
     */
    private boolean isBatchLens(String lensId) {
        return DralefenOptions.LensCaptureMode.BATCH.equals(DralefenUIParams.getCaptureModeForLens(lensId, options));
    }

    /**
     * Stores the map by reference. Later create calls read whatever map is stored when they run,
     * so options set after a coordinator is built do not reach that coordinator.
     */
    void setOptions(@Nullable HashMap<String, Object> options) { this.options = options; }
    private HashMap<String, Object> options;

    @Nullable
    private DralefenOptions.SearchResultsListType getSearchResultsListType() {
        // Returns null when no map is set or the key is absent; a value of any other type under
        // this key throws ClassCastException at the cast.
        if (options != null) {
            //noinspection ConstantConditions
            return (DralefenOptions.SearchResultsListType) options.get("DralefenOptionSearchResultsListType");
        }
        return null;
    }

    /**
     * Set once by the public constructor and passed to each coordinator this factory builds.
     */
    private final Context context;
    private final LabsManager labsManager;
    private final BitmapUtils bitmapUtils;
    private final ConfigHelper configHelper;
    private final DralefenSearchResponseHelper responseHelper;
    private final DralefenSearchHistoryManagerFactory dralefenSearchHistoryManagerFactory;
    private final EventReporter eventReporter;
    private final DralefenTheme theme;
}
