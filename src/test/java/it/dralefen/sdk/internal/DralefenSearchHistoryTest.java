package it.dralefen.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.ImageSearchRun;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.labs.DralefenListDescriptor;
import it.dralefen.sdk.ui.DralefenFragment;
import it.dralefen.sdk.ui.DralefenUIParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The lens screen's searches are kept on the device as its coordinators keep them: the search
 * history and batch capture's selections, against the stand-in image-search API.
 */
@RunWith(RobolectricTestRunner.class)
public class DralefenSearchHistoryTest {

    /** The lens screen's layer stack, as far as the coordinators use it: the layers they push. */
    private static final class Layers implements DralefenLayerPresentationController {
        final List<DralefenLayer> pushed = new ArrayList<>();

        @Override public void displayOverlay(DralefenOverlayViewModel<Fragment> overlay) { }
        @Override public void pushLayer(DralefenLayer layer) { pushed.add(layer); }
        @Override public void popLayer() { }
        @Override public void popToRoot() { }
        @Override public View getRootView() { return null; }
        @Override public DralefenBaseLayerFragment getTopLayer() { return null; }

        DralefenBaseLayerViewModel top() {
            return pushed.get(pushed.size() - 1).getFragmentStub().createFragment().viewModel;
        }
    }

    private final Layers layers = new Layers();
    private DralefenSession session;
    private DralefenLayerCoordinatorFactory factory;

    /** Opens image search and makes the lens screen's session and coordinator factory. */
    private void openLensScreen() throws Exception {
        Dralefen dralefen = ImageSearchRun.dralefen();
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        session = dralefen.createSession();
        DralefenFragment screen = new DralefenFragment();
        DralefenContext.getShared().getInjector().inject(screen);
        factory = screen.layerCoordinatorFactory;
    }

    /** Runs one search in the lens screen's session; its id once it has ended. */
    private String search(DralefenSearchRequest request, String workflow) throws Exception {
        ImageSearchRun.Listener listener = new ImageSearchRun.Listener();
        String id = session.startSearchTask(request, workflow, listener).getId();
        SdkRun.waitUntil(listener::ended);
        return id;
    }

    private static Bitmap photo(int colour) {
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        return photo;
    }

    private static <T> T value(DralefenViewModelObservableProperty<T> property) {
        AtomicReference<T> value = new AtomicReference<>();
        property.addObserver(value::set);
        return value.get();
    }

    private static DralefenLayerEvent event(String name, String searchId) {
        Map<String, Object> params = new HashMap<>();
        params.put("selected_item_id", searchId);
        return new DralefenLayerEvent(null, name, params);
    }

    @Test
    public void everyEndedSearchIsKeptWithItsImageAndCanBeReopenedDeletedAndCleared() throws Exception {
        openLensScreen();
        DralefenLayerCoordinatorBase lens = factory.createCoordinator(layers, null, "dralefen.3D", session, null);
        lens.onStart();
        String sneaker = search(new DralefenSearchRequest.Builder().bitmap(photo(Color.rgb(205, 35, 45))).build(), "Visual search");
        String nothing = search(new DralefenSearchRequest.Builder().bitmap(photo(Color.WHITE)).build(), "Visual search");

        // the history button: the lens coordinator makes way for the history's
        lens.onReset();
        DralefenSearchHistoryLayerCoordinator history = factory.createSearchHistoryCoordinator(layers, null, session);
        history.onStart();
        DralefenSearchHistoryLayerViewModel list = (DralefenSearchHistoryLayerViewModel) layers.top();
        SdkRun.waitUntil(() -> value(list.getViewState()) == 0);
        List<DralefenSearchHistoryModel_Base> rows = value(list.getItems());
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof DralefenSearchHistoryModel_Date);
        assertEquals(nothing, ((DralefenSearchHistoryModel_Error) rows.get(1)).getId());
        DralefenSearchHistoryModel_HistoricSearch found = (DralefenSearchHistoryModel_HistoricSearch) rows.get(2);
        assertEquals(Arrays.asList(sneaker, "Red canvas sneaker", "1"), Arrays.asList(found.getId(), found.getTitle(), found.getCountText()));

        // reopening the found search shows its one result's page; the failed one, its error over its image
        history.onLayerEvent(event("dralefen.cell.history", sneaker));
        assertEquals("https://shop.example/p/SNK-RED-42", value(((DralefenWebViewLayerViewModel) layers.top()).getUrlProperty()));
        history.onLayerEvent(event("dralefen.cell.history", nothing));
        DralefenErrorLayerViewModel error = (DralefenErrorLayerViewModel) layers.top();
        assertEquals(DralefenErrorType.WORKFLOW_OPERATION_NO_RESULTS.getCode(), (int) value(error.getErrorCode()));
        SdkRun.waitUntil(() -> value(error.getSearchErrorImage()) != null);
        assertEquals(Color.WHITE, value(error.getSearchErrorImage()).getPixel(10, 10));

        history.onLayerEvent(event("dralefen.cell.delete_item", nothing));
        SdkRun.waitUntil(() -> value(list.getItems()).size() == 2);
        assertEquals(sneaker, ((DralefenSearchHistoryModel_HistoricSearch) value(list.getItems()).get(1)).getId());

        history.onLayerEvent(new DralefenLayerEvent(null, "dralefen.history.clear", new HashMap<>()));
        SdkRun.waitUntil(() -> value(list.getViewState()) == 1);
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SearchHistory/default/images");
        SdkRun.waitUntil(() -> !images.exists());
        assertFalse(images.exists());
        assertEquals(Collections.emptyList(), new DralefenSearchHistoryManagerFactory().create(RuntimeEnvironment.getApplication()).getRecords());
    }

    /** The host's UI delegate: keeps the lists that batch capture hands it. */
    private static final class Host implements DralefenUIDelegate {
        final List<DralefenListDescriptor> lists = new ArrayList<>();

        @Override public void didCreateList(DralefenListDescriptor listDescriptor) { lists.add(listDescriptor); }
        @Override public void didOpenSession(DralefenSession session) { }
        @Override public boolean shouldDisplayDefaultItemDetailLayerForItem(DralefenItemDescriptor itemDescriptor) { return true; }
        @Override public boolean shouldDisplayDefaultListLayerForItems(List<DralefenItemDescriptor> itemDescriptors) { return true; }
    }

    @Test
    public void batchCaptureKeepsTheChosenItemOfEachSearchAndHandsTheHostTheList() throws Exception {
        openLensScreen();
        HashMap<String, Object> barcodeLens = new HashMap<>();
        barcodeLens.put(DralefenOptions.KEY_CAPTURE_MODE, DralefenOptions.LensCaptureMode.BATCH);
        HashMap<String, Object> lenses = new HashMap<>();
        lenses.put("dralefen.1D", barcodeLens);
        HashMap<String, Object> hostOptions = new HashMap<>();
        hostOptions.put(DralefenOptions.KEY_LENSES, lenses);
        // the options reach the lens screen packed in its arguments
        HashMap<String, Object> options = DralefenUIParams.get(DralefenUIParams.get().putOptions(hostOptions).pack()).getOptions();
        factory.setOptions(options);
        Host host = new Host();
        DralefenBatchCaptureLayerCoordinator batch =
                (DralefenBatchCaptureLayerCoordinator) factory.createCoordinator(layers, host, "dralefen.1D", session, options);
        batch.onStart();

        String shoeOrMug = search(new DralefenSearchRequest.Builder().barcode("0012345678905").barcode("4006381333931").build(), "Barcode lookup");
        String fern = search(new DralefenSearchRequest.Builder().barcode("0614141000036").build(), "Barcode lookup");
        SdkRun.waitUntil(() -> batch.searches != null && batch.searches.size() == 2);

        // the list layer's rows; the user picks the mug in the first search's results
        batch.onLayerEvent(new DralefenLayerEvent(null, "dralefen.button.batch_capture.view_selection", null));
        DralefenBatchCaptureLayerViewModel selection = (DralefenBatchCaptureLayerViewModel) layers.top();
        DralefenBatchCaptureListLayerFragment listLayer = new DralefenBatchCaptureListLayerFragment();
        ((DralefenSessionInternal) session).getDralefenContext().getInjector().inject(listLayer);
        DralefenBatchCaptureListLayerAdapter rows = new DralefenBatchCaptureListLayerAdapter(null, null, listLayer.responseHelper, selection.getStorageManager());
        rows.updateModels(value(selection.getSearchesProperty()));
        assertEquals(Arrays.asList(2, 3, 2, 3), Arrays.asList(rows.getItemViewType(0), rows.getItemViewType(1), rows.getItemViewType(2), rows.getItemViewType(3)));
        DralefenBatchCaptureListLayerModel_Results choices = (DralefenBatchCaptureListLayerModel_Results) rows.getModel(rows.indexOfModel(shoeOrMug) + 1);
        choices.storeSelection(choices.getResult(1));
        File selections = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BatchCapture/default/selections/selections.json");
        assertTrue(selections.exists());

        // a new lens screen lists the same searches with the stored choice
        batch.onReset();
        DralefenBatchCaptureLayerCoordinator again =
                (DralefenBatchCaptureLayerCoordinator) factory.createCoordinator(layers, host, "dralefen.1D", session, options);
        again.onStart();
        SdkRun.waitUntil(() -> again.searches != null);
        assertEquals(Arrays.asList(fern, shoeOrMug), Arrays.asList(again.searches.get(0).getId(), again.searches.get(1).getId()));
        again.onLayerEvent(new DralefenLayerEvent(null, "dralefen.button.batch_capture.add_to_list", null));
        List<DralefenItemDescriptor> chosen = host.lists.get(0).getItems();
        assertEquals(Arrays.asList("PLT-FRN-01", "MUG-BLU-03"),
                Arrays.asList(chosen.get(0).getItem().getString("sku"), chosen.get(1).getItem().getString("sku")));
        assertEquals(shoeOrMug, chosen.get(1).getId());

        // sending the list empties the batch
        SdkRun.waitUntil(() -> again.searches == null);
        assertFalse(selections.exists());
    }
}
