/*
 * Keeps the chosen item index for each search result in a selections.json file inside the app's
 * files directory, alongside the search history handled by the superclass. The parsed JSON is
 * cached in selectionsJson and read from disk on first use. Its shape is
 * {"name":"default","items":{searchId:{resultIndex:[itemIndex]}}}. Each change rewrites the whole
 * file. Deleting a record first removes that search's entry, and clearing the history deletes the
 * file before delegating to the superclass.
 */
package it.dralefen.sdk.internal;

import android.content.Context;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.util.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DralefenBatchCaptureSearchStorageManagerImpl extends DralefenSearchHistoryManagerImpl implements DralefenBatchCaptureSearchStorageManager {
    /**
     * Null until the first read or write loads it from disk or falls back to the default
     * structure.
     */
    private JSONObject selectionsJson;

    DralefenBatchCaptureSearchStorageManagerImpl(Context context, DralefenSearchHistorySQLiteOpenHelper dbHelper) {
        super(context, dbHelper, DralefenImageStorageImpl.StorageType.BATCH_CAPTURE);
    }

    @Override
    public synchronized boolean deleteRecordWithId(String id) {
        if (selectionsJson == null) {
            selectionsJson = readSelectionJson();
        }

        // Any failure here is only logged, so the history record below is deleted even if the
        // selection entry remains.
        try {
            JSONObject items = selectionsJson.optJSONObject("items");
            items.remove(id);
            writeSelectionJson();
        } catch (Exception e) {
            Logging.getInstance().e("Dralefen.Storage", "deleteRecordWithId", e);
        }

        return super.deleteRecordWithId(id);
    }

    @Override
    public synchronized boolean clearHistory() {
        // Despite the variable name, this is the selections file itself, not its folder.
        File dir = new File(getStorageDirPath(), "selections.json");
        if (dir.exists()) {
            dir.delete();
        }
        return super.clearHistory();
    }

    @Override
    public synchronized void setSelectedItemIndex(int index, int resultIndex, String id) {
        // Loads the cache lazily, in the same way as the other accessors.
        if (selectionsJson == null) {
            selectionsJson = readSelectionJson();
        }

        try {
            JSONObject items = selectionsJson.optJSONObject("items");
            JSONObject result = items.optJSONObject(id);
            if (result == null) result = new JSONObject();
            // A new one-element array replaces any earlier one, so each result holds only one
            // index. For example, setSelectedItemIndex(3, 1, "abc") leaves items.abc as {"1":[3]}.
            JSONArray selectionArray = new JSONArray();
            selectionArray.put(index);
            result.put(String.valueOf(resultIndex), selectionArray);
            items.put(id, result);
            selectionsJson.put("items", items);

            // Persists at once, so the file always mirrors the cache after a successful set.
            writeSelectionJson();
        } catch (JSONException e) {
            Logging.getInstance().e("Dralefen.Storage", "setSelectedItemIndex", e);
        }
    }

    @Override
    public synchronized int getSelectedItemIndex(int resultIndex, String id) {

        if (selectionsJson == null) {
            selectionsJson = readSelectionJson();
        }

        try {
            JSONObject items = selectionsJson.optJSONObject("items");
            JSONObject result = items.optJSONObject(id);
            // When a search has no entry, the first item, index 0, counts as selected.
            if (result == null) return 0;
            JSONArray selections = result.optJSONArray(String.valueOf(resultIndex));
            // optInt(0) also yields 0 if the stored value is not a number.
            return selections != null ? selections.optInt(0) : 0;
        } catch (Exception e) {
            Logging.getInstance().e("Dralefen.Storage", "getSelectedItemIndexForResultIndex", e);
            return 0;
        }
    }


    private String getStorageDirPath() {
        // The folder that holds selections.json. It is created on the first write.
        return this.context.getFilesDir().getAbsolutePath() + "/BatchCapture/default/selections";
    }

    /**
     * This is the empty structure used when the file is missing or can't be parsed. A
     * JSONException while building it is rethrown as a DralefenError.
     */
    private JSONObject createDefaultJson() {
        // The empty structure used when the file is missing or cannot be parsed. A JSONException
        // while building it is rethrown as a DralefenError.
        try {
            JSONObject item = new JSONObject();
            item.put("name", "default");
            item.put("items", new JSONObject());
            return item;
        } catch (JSONException e) {
            throw new DralefenError(DralefenErrorType.JSON_PARSING, "Error initializing search result selections json", e);
        }
    }

    synchronized private JSONObject readSelectionJson() {
        File file = new File(getStorageDirPath(), "selections.json");

        // Without a file, the caller starts from an empty items object.
        if (!file.exists()) return createDefaultJson();
        FileInputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(file);
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators; JSON does not need its line breaks, so parsing
            // is unaffected.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            Logging.getInstance().e("Dralefen.Storage", "readSelectionJsonFromStorage", e);
            // If the file cannot be parsed, the cache starts from an empty structure, and the next
            // write replaces the file on disk.
            return createDefaultJson();
        } finally {
            try {
                // Closed from the outermost wrapper inward; an error while closing is only logged.
                if (bufferedReader != null) bufferedReader.close();
                if (streamReader != null) streamReader.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                Logging.getInstance().e("Dralefen.Storage", "readSelectionJsonFromStorage", e);
            }
        }
    }

    synchronized private boolean writeSelectionJson() {
        if (selectionsJson == null) return false;
        File dir = new File(getStorageDirPath());
        // mkdirs creates the whole folder path on the first write.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "selections.json");
        FileOutputStream out = null;

        try {
            // FileOutputStream truncates the file, so the whole JSON object replaces the previous
            // contents.
            out = new FileOutputStream(file);
            // getBytes encodes with the platform default charset, and readSelectionJson decodes
            // with that default as well.
            out.write(selectionsJson.toString().getBytes());
            return true;
        } catch (Exception e) {
            Logging.getInstance().e("Dralefen.Storage", "writeSelectionJsonToStorage", e);
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                Logging.getInstance().e("Dralefen.Storage", "writeSelectionJsonToStorage", e);
            }
        }
    }
}
