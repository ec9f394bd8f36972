/*
 * Keeps search history in step with a session. startListening registers a session listener that
 * attaches a task listener each time the session is about to start a search task. Both the task's
 * finish and failure callbacks add or update its history record, and stopListening unregisters the
 * session listener.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;
import it.dralefen.sdk.exception.DralefenError;

import java.util.List;

class DralefenUISession {

    private final DralefenSession session;
    private final DralefenSearchHistoryManager searchHistoryManager;

    DralefenUISession(DralefenSession session,
                   DralefenSearchHistoryManager searchHistoryManager) {
        this.session = session;
        this.searchHistoryManager = searchHistoryManager;
    }

    /**
     * This refers to searchTaskListener, declared below, only inside a callback, so that field is
     * already set when the callback runs.
     */
    private final DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {

        @Override
        public void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask searchTask) {
            searchTask.addListener(searchTaskListener);
        }
    };

    private final DralefenSearchTaskListener searchTaskListener = new DralefenSearchTaskListenerAdapter() {

        @Override
        public void onDralefenSearchTaskFinished(DralefenSearchTask dralefenSearchTask, DralefenSearchResponse response) {
            searchHistoryManager.addOrUpdateRecordForSearchTask(dralefenSearchTask);
        }

        // Failed tasks are recorded the same way as finished ones.
        @Override
        public void onDralefenSearchTaskFailed(DralefenSearchTask dralefenSearchTask, List<DralefenError> errors) {
            searchHistoryManager.addOrUpdateRecordForSearchTask(dralefenSearchTask);
        }
    };

    void startListening() {
        session.addListener(sessionListener);
    }

    void stopListening() {
        session.removeListener(sessionListener);
    }
}
