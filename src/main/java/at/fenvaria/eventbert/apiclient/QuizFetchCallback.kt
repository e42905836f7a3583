/*
 * Handles a quiz fetch and reports only to the registered quiz callbacks, never to full sync. A
 * 2xx reply sets SyncManager.quizList to the body and saves it. A failed request reloads the list
 * through readQuizItems. HTTP errors, 401 included, pass the status code as the Throwable message
 * and leave quizList unchanged. Every path sets waitOn to true last.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizFetchCallback(
        private val context: Context,
        private val waitOn: AtomicBoolean
) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {

        Log.d(SyncManager.TAG, "onQuizSyncFailure")
        SyncManager.quizList = SyncManager.readQuizItems(context)
        for (callback in SyncManager.quizCallbacks) {
            callback.onQuizSyncFailure(call, t)
        }
        waitOn.set(true)     //stop waiting
    }

    override fun onResponse(callQuizItem: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            val list = response.body()!! as List<*>
            // Unlike the map and menu handlers, success here sets no sync timestamp and clears no
            // should-sync flag.
            SyncManager.quizList = list
            SyncManager.saveQuizItems(list, context)

            for (callback in SyncManager.quizCallbacks) {
                callback.onQuizSyncSuccess(callQuizItem, response)
            }

        } else if (response.code() == 401) {
            // This branch differs from the general error branch below only in its log line.
            Log.d(SyncManager.TAG, "sync quiz errorCode: " + 401)
            for (callback in SyncManager.quizCallbacks) {
                callback.onQuizSyncFailure(callQuizItem, Throwable(response.code().toString()))
            }
        } else {
            for (callback in SyncManager.quizCallbacks) {
                callback.onQuizSyncFailure(callQuizItem, Throwable(response.code().toString()))
            }
        }
        waitOn.set(true)     //stop waiting
    }
}
