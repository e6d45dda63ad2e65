// OnboardingActivity: the launcher; plays the
// intro video in its VideoView and lets OnboardingFragment drive it.
package eus.eitb.etbtv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

public class OnboardingActivity extends Activity {

    // The intro clip OnboardingFragment expects to be playing when it starts (its urlCube).
    private static final String URL_INTRO = "http://images.broadcaster.example/multimedia/androidtv/CUBE.mp4";
    /**
     * Ten seconds per fast-forward or rewind step.
     */
    private static final int SEEK_STEP_MS = 10000;

    public enum LeanbackPlaybackState {
        PLAYING, PAUSED, IDLE
    }

    private VideoView mVideoView;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        // Never takes focus, so the remote's focus stays on the onboarding controls.
        mVideoView.setFocusable(false);
        mVideoView.setFocusableInTouchMode(false);
        setVideoPath(URL_INTRO);
        playPause(true);
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void setPlaybackState(LeanbackPlaybackState state) {
        mPlaybackState = state;
    }

    /**
     * Acts only on a change: play while PLAYING or pause while not PLAYING does nothing. The state
     * is kept here, not read from the VideoView, and setPlaybackState changes it without touching
     * the video.
     */
    public void playPause(boolean doPlay) {
        if (doPlay && mPlaybackState != LeanbackPlaybackState.PLAYING) {
            mVideoView.start();
            mPlaybackState = LeanbackPlaybackState.PLAYING;
        } else if (!doPlay && mPlaybackState == LeanbackPlaybackState.PLAYING) {
            mVideoView.pause();
            mPlaybackState = LeanbackPlaybackState.PAUSED;
        }
    }

    public void fastForward() {
        mVideoView.seekTo(mVideoView.getCurrentPosition() + SEEK_STEP_MS);
    }

    public void rewind() {
        // Clamped at 0: at 4000 ms a rewind goes to 0, not -6000.
        mVideoView.seekTo(Math.max(0, mVideoView.getCurrentPosition() - SEEK_STEP_MS));
    }

    public int getPosition() {
        return mVideoView.getCurrentPosition();
    }
}
