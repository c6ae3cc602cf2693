// Stand-in for leanback's SearchFragment: no view; it only starts the app's speech recognition.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;

/** On its first resume, asks the speech recognition callback (when one is set) to listen. */
public class SearchFragment extends Fragment {

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private SearchResultProvider mProvider;
    private SpeechRecognitionCallback mSpeechRecognitionCallback;
    private boolean mRecognitionStarted;

    public void setSearchResultProvider(SearchResultProvider searchResultProvider) {
        mProvider = searchResultProvider;
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        mSpeechRecognitionCallback = callback;
    }

    /** An intent for the system speech recognizer, free-form speech. */
    public Intent getRecognizerIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once only: returning from the recognizer resumes the fragment again.
        if (mSpeechRecognitionCallback != null && !mRecognitionStarted) {
            mRecognitionStarted = true;
            mSpeechRecognitionCallback.recognizeSpeech();
        }
    }
}
