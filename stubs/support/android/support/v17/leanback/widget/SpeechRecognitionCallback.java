// Stand-in for leanback's SpeechRecognitionCallback.
package android.support.v17.leanback.widget;

/** Lets the app run speech recognition itself instead of the fragment's recognizer. */
public interface SpeechRecognitionCallback {
    void recognizeSpeech();
}
