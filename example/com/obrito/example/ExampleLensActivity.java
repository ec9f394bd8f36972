// The example host's screen that embeds image search's lens view in its own layout: it plays the part of
// the C# app's page with an embedded lens, and no more. The lens view searches in the default session
// where the user taps; the host follows that session and keeps what it hears in order. The camera runs
// while the screen is in front.
package com.obrito.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.R;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenLensView;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExampleLensActivity extends AppCompatActivity {

    /** The lens that the embedded view shows. */
    public static final String LENS = "dralefen.3D";

    public final List<String> imageSearchEvents = new CopyOnWriteArrayList<>();
    private DralefenSession session;
    private DralefenLensView lensView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_lens);
        lensView = findViewById(R.id.example_lensView);
        session = Dralefen.getInstance(this).getDefaultSession();
        session.addListener(sessionListener);
        lensView.init(session, LENS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lensView.getCameraControls().start();
    }

    @Override
    protected void onPause() {
        lensView.getCameraControls().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        session.removeListener(sessionListener);
        super.onDestroy();
    }

    private final DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {
        @Override
        public void onSessionDidFinishSearchTask(DralefenSession session, DralefenSearchTask task) {
            imageSearchEvents.add(task.getErrors() == null
                    ? "found " + task.getResponse().getResults().get(0).getItems().length() + " under " + task.getResponse().getTags()
                    : "search failed: " + task.getErrors().get(0).getMessage());
        }
    };
}
