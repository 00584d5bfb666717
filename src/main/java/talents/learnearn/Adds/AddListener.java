/*
 * Lifecycle hooks a host forwards to an ad helper, plus load requests.
 */
package talents.learnearn.Adds;

public interface AddListener {
    void onCreate();
    void onResume();
    void onPause();
    void onDestroy();
    void onStop();
    void onAddRequest();
}
