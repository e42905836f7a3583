/*
 * Runs one full sync as a WorkManager job, using a token fetched at run time, and reports the
 * outcome back to WorkManager.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class BackgroundSyncWorker(appContext: Context, workerParameters: WorkerParameters): Worker(appContext, workerParameters) {

    private val TAG = BackgroundSyncWorker::class.java.simpleName

    override fun doWork(): Result {

        val appContext = applicationContext
        // Any exception, including one thrown while getting the token, ends the run as failure, so
        // WorkManager does not retry it.
        try {
            SyncManager.startFullSync(appContext, SyncManager.getValidToken(appContext), false)
            return Result.success()


        } catch (e: java.lang.Exception) {
            // inform the system the action has failed
            e.printStackTrace()
            return Result.failure()
        }
    }

    override fun onStopped() {
        super.onStopped()
        Log.d(TAG, "onStop called for this worker")
    }
}
