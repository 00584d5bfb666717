/*
 * Events an ad helper reports about rewarded video loading and playback.
 */
package talents.learnearn.Adds;

public interface AddVideoCallBack {
    void onAddVideoStarted();
    void OnAddLoadFailed();
    void onAddVideoCompleted();
    void onAddVideoClosed();
}
