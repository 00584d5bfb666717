/*
 * Job service for Lollipop and later that logs its creation and destruction. It answers the
 * scheduler's callbacks with fixed values, and as a NetworkResponseListner it takes network
 * replies and errors keyed by a response id.
 */
package talents.learnearn.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Map;

import talents.learnearn.Server.NetworkResponseListner;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService implements NetworkResponseListner {
    private static final String TAG = MyJobService.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed after a startService call, the system does not recreate the
        // service until a new start request arrives.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    private void sendMessage(int responseId, @Nullable Object object){
    }
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // true tells the scheduler that work is still going on, so the job stays active until
        // jobFinished is called or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped by the system is not rescheduled.
        return false;
    }

    @Override
    public void OnResponse(int responseId, String response, Map<String, String> headers) {
    }

    @Override
    public void OnError(int responseId, VolleyError error) {

    }
}
