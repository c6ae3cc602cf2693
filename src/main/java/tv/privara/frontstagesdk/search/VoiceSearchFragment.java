/*
 * Hosts a leanback search fragment used only for voice input: typed queries are ignored and no
 * results adapter is given. When speech recognition is requested, it starts the recognizer
 * activity under REQUEST_SPEECH. onActivityResult takes the first transcription, hands it to the
 * GL listener's setSearchQuery on the Gdx thread, and then asks the hosting SnowflakeActivity to
 * reset its voice search input.
 */
package tv.privara.frontstagesdk.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.app.SearchFragment;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;

import java.util.ArrayList;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.SnowflakeActivity;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;

public class VoiceSearchFragment extends SearchFragment implements SearchFragment.SearchResultProvider  {
    public static final String TAG = "VoiceSearchFragment";

    /**
     * Request code checked in onActivityResult; results with any other code are ignored.
     */
    public static final int REQUEST_SPEECH = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is its own result provider, so the query callbacks below receive typed
        // text.
        setSearchResultProvider(this);

        setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
                Log.i(Log.APP, "recognizeSpeech");
                try {
                    // If no activity can handle the recognizer intent, the error is logged and
                    // nothing else happens.
                    startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                } catch (ActivityNotFoundException e) {
                    Log.e(Log.APP, "Cannot find activity for speech recognizer", e);
                }
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(Log.APP, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first recognized candidate is used; a missing or empty list gives no
                // transcription.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                final String transcription = results != null && results.size() > 0 ? results.get(0) : null;

                // A transcription and a SnowflakeActivity host are both required before the query
                // is forwarded.
                if (transcription != null && getActivity() instanceof SnowflakeActivity) {
                    final GLListener glListener = ((SnowflakeActivity) getActivity()).getGLListener();

                    // setSearchQuery works on the libGDX scene, so it is posted to the Gdx thread
                    // instead of running in this Android callback.
                    GdxHelper.runOnGdxThread(new Runnable() {
                        @Override
                        public void run() {
                            glListener.setSearchQuery(transcription);
                        }
                    });
                }
            }
            // Runs for any result code of the speech request, including a cancel, so the voice
            // input is reset even when nothing was recognized.
            if (getActivity() instanceof SnowflakeActivity) {
                ((SnowflakeActivity)getActivity()).resetVoiceSearchInput();
            }
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        // Returns null: this fragment shows no result rows of its own.
        return null;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // do nothing
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // do nothing
        return true;
    }
}
