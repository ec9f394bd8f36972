/*
 * Carries lens ids, an activity mode and an options map to the activity through a Bundle. A caller
 * sets values with the put methods and calls pack, which writes them as strings and JSON;
 * get(bundle) reads the same keys back into the fields. On both sides, lens ids and per-lens
 * options are checked against the lens ids of the current shared config, so ids unknown to that
 * config are dropped. The static helpers answer capture questions from an options map shaped like
 * the one read here.
 */
package it.dralefen.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenActivityMode;
import it.dralefen.sdk.DralefenOptions.LensCaptureMode;
import it.dralefen.sdk.DralefenOptions.LensLocalDetectionMode;
import it.dralefen.sdk.DralefenOptions.SearchResultsListType;
import it.dralefen.sdk.internal.DralefenContext;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DralefenUIParams {

	public static DralefenUIParams get() {
		// With an empty bundle: mode stays null, lensIds stays null, and options holds only
		// "DralefenOptionLenses" mapped to null.
		return new DralefenUIParams(new Bundle()).restoreFromBundle();
	}

	public static DralefenUIParams get(Bundle bundle) {
		// A bare intent (DralefenActivity.getIntent) brings no extras: read it as an empty bundle.
		return new DralefenUIParams(bundle != null ? bundle : new Bundle()).restoreFromBundle();
	}

	/**
	 * Fixed keys; per-lens options are stored under the lens id itself as the key, alongside
	 * these.
	 */
	private final static String PARAM_KEY_LENS_IDS_JSON = "PARAM_KEY_LENS_IDS_JSON";
	private final static String PARAM_KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE = "PARAM_KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE";
	private final static String PARAM_KEY_SEARCH_RESULTS_LIST_TYPE = "PARAM_KEY_SEARCH_RESULTS_LIST_TYPE";
	private final static String PARAM_KEY_MODE = "PARAM_KEY_MODE";

	/**
	 * pack writes into this same object, so params obtained from get(bundle) pack into the
	 * caller's bundle.
	 */
	private final Bundle bundle;

	/**
	 * Keys used: DralefenOptionUniversalLensLocalDetectionMode,
	 * DralefenOptionSearchResultsListType, and DralefenOptionLenses, which maps each lens id to a
	 * map holding "captureMode".
	 */
	@Nullable
	private HashMap<String, Object> options;
	private List<String> lensIds;
	private DralefenActivityMode mode;

	private DralefenUIParams(Bundle bundle) {
		this.bundle = bundle;
	}

	@Nullable
	public HashMap<String, Object> getOptions() {
		return options;
	}

	public DralefenUIParams putOptions(@Nullable HashMap<String, Object> options) {
		this.options = options;
		return this;
	}

	/**
	 * Fills an empty list in place: with no ids set and configured lenses a and b, it returns a
	 * list holding a and b and keeps that list in the field.
	 */
	public List<String> getLensIdsWithFallback() {
		if (lensIds == null) {
			lensIds = new ArrayList<>();
		}

		if (lensIds.isEmpty()) {
			lensIds.addAll(configuredLensIds());
		}

		return lensIds;
	}

	/**
	 * The lenses of the config the SDK was opened with; none before it is opened.
	 */
	private static Set<String> configuredLensIds() {
		Config config = DralefenContext.getShared().configManager.getConfig();
		return config != null ? config.getLensSpecs().keySet() : Collections.<String>emptySet();
	}

	public DralefenUIParams putLensIds(@Nullable List<String> lensIds) {
		this.lensIds = lensIds;
		return this;
	}

	@Nullable
	public DralefenActivityMode getMode() {
		return mode;
	}

	public DralefenUIParams putMode(@Nullable DralefenActivityMode mode) {
		this.mode = mode;
		return this;
	}

	/**
	 * Always writes the lens id key, even as "[]"; the mode and options keys are written only when
	 * set.
	 */
	public Bundle pack() {
		packLensIds();
		packMode();
		packOptions();

		return bundle;
	}

	private DralefenUIParams restoreFromBundle() {
		readLensIds();
		readMode();
		readOptions();

		return this;
	}


	//////////////////////
	// Packing & Reading
	//////////////////////

	private void packLensIds() {
		// Example: ids [a, x] with configured lenses {a, b} pack as ["a"]; before any config
		// exists, every id is dropped and "[]" is stored.
		Set<String> configuredIds = configuredLensIds();
		JSONArray array = new JSONArray();
		for (String lensId : getLensIdsWithFallback()) {
			if (configuredIds.contains(lensId)) {
				array.put(lensId);
			}
		}
		bundle.putString(PARAM_KEY_LENS_IDS_JSON, array.toString());
	}

	/**
	 * An empty array leaves lensIds null, so getLensIdsWithFallback later falls back to the
	 * config; malformed JSON is logged instead of thrown.
	 */
	private void readLensIds() {
		if (bundle.containsKey(PARAM_KEY_LENS_IDS_JSON)) {
			String lensIdsJson = bundle.getString(PARAM_KEY_LENS_IDS_JSON);
			if (!TextUtils.isEmpty(lensIdsJson)) {
				try {
					JSONArray array = new JSONArray(lensIdsJson);
					for (int i = 0; i < array.length(); i++) {
						if (lensIds == null) {
							lensIds = new ArrayList<>();
						}
						lensIds.add(array.getString(i));
					}
				} catch (JSONException e) {
					Logging.getInstance().e(
							"Dralefen",
							"unable to convert lens ids to json",
							e);
				}
			}
		}
	}

	private void packMode() {
		if (mode != null) {
			bundle.putString(PARAM_KEY_MODE, mode.toString());
		}
	}

	private void readMode() {
		if (bundle.containsKey(PARAM_KEY_MODE)) {
			String modeString = bundle.getString(PARAM_KEY_MODE);
			if (!TextUtils.isEmpty(modeString)) {
				// valueOf needs the exact constant name, so the round trip relies on toString in
				// packMode giving that name; any other text throws IllegalArgumentException.
				mode = DralefenActivityMode.valueOf(modeString);
			}
		}
	}

	/**
	 * Enum values are stored through toString and read back with fromString in readOptions.
	 */
	private void packOptions() {

		if (options == null) {
			return;
		}

		if (options.containsKey("DralefenOptionUniversalLensLocalDetectionMode")) {
			bundle.putString(PARAM_KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE,
					options.get("DralefenOptionUniversalLensLocalDetectionMode").toString());
		}

		if (options.containsKey("DralefenOptionLenses")) {
			HashMap<String, HashMap<String, Object>> lensOptions = (HashMap)options.get("DralefenOptionLenses");
			if (lensOptions != null) {
				// Only lenses in the current config are packed, each under its own bundle key:
				// options {a: {captureMode: M}} store, under key "a", a JSON object whose
				// captureMode is M as a string.
				for (String lensId : configuredLensIds()) {
					if (lensOptions.containsKey(lensId)) {
						bundle.putString(lensId, lensOptionsToJson(lensOptions.get(lensId)).toString());
					}
				}
			}
		}

		if (options.containsKey("DralefenOptionSearchResultsListType")) {
			bundle.putString(PARAM_KEY_SEARCH_RESULTS_LIST_TYPE,
					options.get("DralefenOptionSearchResultsListType").toString());
		}

	}

	/**
	 * Runs on every get, so afterwards options is never null and DralefenOptionLenses is always
	 * present.
	 */
	private void readOptions() {
		if (options == null) {
			options = new HashMap<>();
		}

		if (bundle.containsKey(PARAM_KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE)) {
			String lensLocalDetectionMode = bundle.getString(PARAM_KEY_UNIVERSAL_LENS_LOCAL_DETECTION_MODE);
			if (!TextUtils.isEmpty(lensLocalDetectionMode)) {
				options.put("DralefenOptionUniversalLensLocalDetectionMode",
						LensLocalDetectionMode.fromString(lensLocalDetectionMode));
			}
		}

		HashMap<String, HashMap<String, Object>> optionsByLens = null;

		// Per-lens keys are found only by scanning the configured lens ids, so reading also needs
		// the config loaded; other keys in the bundle are ignored.
		for (String lensId : configuredLensIds()) {
			if (bundle.containsKey(lensId)) {
				if (optionsByLens == null) {
					optionsByLens = new HashMap<>();
				}

				// A bad entry is logged and skipped, and the other lenses are still read.
				try {
					optionsByLens.put(lensId, jsonToLensOptions(new JSONObject(bundle.getString(lensId))));
				} catch (JSONException e) {
					Logging.getInstance().e(
							"Dralefen",
							"unable to add lens options for " + lensId,
							e);
				}
			}
		}

		options.put("DralefenOptionLenses", optionsByLens);

		if (bundle.containsKey(PARAM_KEY_SEARCH_RESULTS_LIST_TYPE)) {
			String searchResultsList = bundle.getString(PARAM_KEY_SEARCH_RESULTS_LIST_TYPE);
			if (!TextUtils.isEmpty(searchResultsList)) {
				options.put("DralefenOptionSearchResultsListType",
						SearchResultsListType.fromString(searchResultsList));
			}
		}
	}

	/**
	 * Only captureMode crosses the bundle; any other per-lens keys are dropped.
	 */
	private HashMap<String, Object> jsonToLensOptions(JSONObject json) {
		HashMap<String, Object> lensOptions = new HashMap<>();
		if (json.has("captureMode")) {
			lensOptions.put("captureMode", LensCaptureMode.fromString(json.optString("captureMode")));
		}

		return lensOptions;
	}

	private JSONObject lensOptionsToJson(HashMap<String, Object> lensOptions) {
		JSONObject json = new JSONObject();
		// A missing or null captureMode yields an empty object "{}".
		if (lensOptions.containsKey("captureMode") && lensOptions.get("captureMode") != null) {
			try {
				json.put("captureMode", ((LensCaptureMode) lensOptions.get("captureMode")).toString());
			} catch (JSONException e) {
				Logging.getInstance().e("Dralefen",
						"convertLensOptionMapToJson",
						e);
			}
		}

		return json;
	}


	///////////
	// Logic
	///////////

	public static LensCaptureMode getCaptureModeForLens(String lensId, @Nullable HashMap<String, Object> options) {
		// Returns SINGLE unless the lens has a captureMode entry. That value goes through toString
		// and then fromString, so it may be stored either as the enum or as its string form.
		if (lensId == null) {
			throw new AssertionError();
		}

		LensCaptureMode captureMode = LensCaptureMode.SINGLE;

		if (options != null && options.containsKey("DralefenOptionLenses")) {
			@SuppressWarnings("unchecked")
			HashMap<String, HashMap<String, Object>> optionsByLens = (HashMap)options.get("DralefenOptionLenses");

			if (optionsByLens != null && optionsByLens.containsKey(lensId)) {
				HashMap<String, Object> lensOptions = optionsByLens.get(lensId);
				if (lensOptions != null && lensOptions.containsKey("captureMode")) {
					captureMode = LensCaptureMode.fromString(lensOptions.get("captureMode").toString());
				}
			}
		}

		return captureMode;
	}

	/**
	 * Only the universal local detection mode decides the result: true when it equals CONTINUOUS.
	 * Per-lens options are not read, and the lens id only needs to be non-null.
	 */
	public static boolean lensShouldCaptureContinuously(@Nullable String lensId,
														@Nullable HashMap<String, Object> options) {
		Boolean lensShouldCaptureContinuously = null;

		if (lensId == null) {
			return false;
		}

		if (options != null) {
			if (options.containsKey("DralefenOptionUniversalLensLocalDetectionMode")) {
				lensShouldCaptureContinuously =
						LensLocalDetectionMode.CONTINUOUS.equals(options.get("DralefenOptionUniversalLensLocalDetectionMode"));
			}
		}

		// No options, or no universal mode key, gives false.
		return lensShouldCaptureContinuously != null ? lensShouldCaptureContinuously : false;
	}

}
