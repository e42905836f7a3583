/*
 * Runs a login screen: it puts a LoginFragment into the layout with the login URL from the
 * launching intent, then sends the outcome to SyncManager's callbacks. The fragment calls
 * onLoginSuccess, which refreshes SyncManager's URL with the current valid token, sets a flag and
 * finishes. onDestroy then reads that flag and reportTo to choose which SyncManager callback to
 * notify. The flag has to be set before finish() so that onDestroy sees it.
 */
package at.fenvaria.eventbert.login

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager

class LoginActivity : AppCompatActivity(), LoginWebFragmentCallback {
    companion object {

        val TAG: String = LoginActivity::class.java.simpleName

        const val EXTRA_LOGIN_URL = "extra_login_url"
        const val EXTRA_REPORT_TO = "extra_report_to"
        const val EXTRA_BACK_ENABLED = "extra_back_enabled"

        /**
         * These are the values reportTo is compared with in onDestroy; only REPORT_IN_FULL_SYNC
         * and REPORT_IN_SINGLE_SYNC trigger a callback there.
         */
        val REPORT_BEFORE_FULL_SYNC = "report_before_full_sync"
        val REPORT_DURING_FULL_SYNC = "report_during_full_sync"
        val REPORT_IN_FULL_SYNC = "report_in_full_sync"
        val REPORT_IN_SINGLE_SYNC = "report_in_single_sync"
    }

    var reportTo: String? = null

    var backEnabled: Boolean = true

    /**
     * Only onLoginSuccess sets this; onDestroy reads it to choose between a success report and a
     * failure report.
     */
    var reportLoginSuccessOnDestroy: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        intent?.extras?.let { extras ->
            val loginUrl = extras.getString(EXTRA_LOGIN_URL)
            if (loginUrl.isNullOrEmpty()) {
                setResult(RESULT_CANCELED)
                finish()
            }

            reportTo = extras.getString(EXTRA_REPORT_TO)

            // getBoolean returns false when the extra is absent, so back stays disabled unless the
            // caller passes true.
            backEnabled = extras.getBoolean(EXTRA_BACK_ENABLED)

            // The activity passes itself as the callback so the fragment's dismiss detection
            // reaches onLoginSuccess.
            val fragment = LoginFragment.newInstance(loginUrl, this)

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragment_container, fragment)
            fragmentTransaction.commit()
        } ?: run {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onLoginSuccess() {
        val validToken = SyncManager.getValidToken(this)
        SyncManager.resetUrl(this, validToken?.token)
        reportLoginSuccessOnDestroy = true
        finish()
    }

    override fun onLoginFailure() {
        Log.d(TAG, "onLoginFailure")
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")

        // When back is disabled, the press is swallowed because super is not called, so the
        // activity stays open.
        if (backEnabled) {
            finish()
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")


        if (reportLoginSuccessOnDestroy && this.reportTo != null) {
            Log.d(TAG, "report login success")

            // For example, REPORT_IN_SINGLE_SYNC notifies the single-sync callback, while
            // REPORT_BEFORE_FULL_SYNC or REPORT_DURING_FULL_SYNC notifies nothing.
            when (this.reportTo) {
                REPORT_IN_FULL_SYNC -> {
                    SyncManager.loginResultInFullSyncCallback.onLoginSucess()
                }

                REPORT_IN_SINGLE_SYNC -> {
                    SyncManager.loginResultInSingleSyncCallback.onLoginSucess()
                }
            }

        } else if (isFinishing && reportTo == REPORT_IN_FULL_SYNC) {
            // A failure is reported only to the full-sync callback and only when the activity is
            // really finishing, not when it is recreated.
            SyncManager.loginResultInFullSyncCallback.onLoginFailed()
        }
        super.onDestroy()
    }
}
