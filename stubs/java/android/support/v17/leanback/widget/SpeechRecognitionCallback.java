// Stand-in for Leanback's SpeechRecognitionCallback: asked to recognise speech for the search box.
package android.support.v17.leanback.widget;

public interface SpeechRecognitionCallback {

    void recognizeSpeech();
}
