/*
 * Runs Android runtime permission requests for one permission or several, and hands the outcome to
 * subclasses. A request stores its permission and rationale in fields and then launches a launcher
 * registered in onCreate. The launcher callback reads those fields back and either reports a
 * grant, shows a rationale dialog that can ask again, or shows a dialog that leads to app
 * settings. Grants clear a per-permission blocked mark in PreferenceHelper, and declining a dialog
 * sets that mark and reports a denial. After a denial, the two abstract result callbacks are
 * called from the dialogs, not straight from the launcher.
 */
package at.fenvaria.eventbert

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.extensions.openAppSettings

abstract class EVBBaseFragment : Fragment() {
    private val TAG = "EVBBaseFragment"

    /**
     * Holds the pending single request's permission and rationale, because the launcher callback
     * only receives the grant flag; the rationale is reused when the rationale dialog asks again.
     */
    private var lastRequestedPermission: String = ""
    private var lastRationale: String = ""
    /**
     * Also read by showAppSettingsDialog to choose the Bluetooth settings message.
     */
    private var lastMultipleRequestRationale: String = ""
    private var lastRequestedPermissions: Array<String> = arrayOf("")

    /**
     * Both launchers are lateinit and assigned in onCreate, so calling a request method before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var permissionRequestLauncher: ActivityResultLauncher<String>
    private lateinit var multiplePermissionRequestLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        permissionRequestLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            onPermissionRequestResultBase(lastRequestedPermission, isGranted)
            // Cleared after the callback has run; a new request from the rationale dialog sets it
            // again.
            lastRequestedPermission = ""
        }
        multiplePermissionRequestLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            onMultiplePermissionRequestResultBase(permissions)
            lastRequestedPermissions = arrayOf("")
        }

        // Registering in onCreate ensures registerForActivityResult runs before the fragment is
        // started, as the platform requires.
        super.onCreate(savedInstanceState)
    }

    /**
     * Uses the given context or the attached one; requireContext throws if no context is passed
     * and the fragment is detached.
     */
    fun checkPermission(permission: String, context: Context? = null): Boolean {
        val context = context ?: requireContext()

        val permissionGranted = (
                ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
                )
        // A grant found here clears an earlier blocked mark, for example after the user enabled
        // the permission in app settings.
        if (permissionGranted) {
            PreferenceHelper.removePermissionBlocked(permission, context)
        }

        return permissionGranted
    }

    fun requestPermission(permission: String, rationale: String) {
        lastRequestedPermission = permission
        lastRationale = rationale

        permissionRequestLauncher.launch(permission)
    }

    fun requestMultiplePermission(permissions: Array<String>, rationale: String) {
        lastRequestedPermissions = permissions
        lastMultipleRequestRationale = rationale

        multiplePermissionRequestLauncher.launch(permissions)
    }

    private fun onPermissionRequestResultBase(permission: String, isGranted: Boolean) {
        Log.d(TAG, "onPermissionRequestResultBase: " + permission)
        // Read after the system dialog returns; after a denial, true leads to the rationale dialog
        // and false to the settings dialog.
        val showRationale: Boolean = shouldShowRequestPermissionRationale(permission)
        if (isGranted) {
            PreferenceHelper.removePermissionBlocked(permission, requireContext())
            // Denials skip this call here; onPermissionRequestResult is called later from the
            // dialog buttons instead.
            onPermissionRequestResult(permission, isGranted)
        } else {
            if (showRationale) {
                showRationaleDialog(permission, lastRationale)
            } else {
                showAppSettingsDialog(permission)
            }
        }
    }

    private fun onMultiplePermissionRequestResultBase(permissions: Map<String, Boolean>) {
        Log.d(TAG, "onMultiplePermissionRequestResultBase: " + permissions)
        // An empty result map ends here with no callback and no dialog.
        if (!permissions.isEmpty()) {
            // Becomes true if any permission in the map may show a rationale. For example, with
            // SCAN returning false and CONNECT returning true, the result is true. It stays null
            // only for an empty map, which the check above excludes.
            var showRationale: Boolean? = null
            for (permission in permissions.entries) {
                if (showRationale == null) {
                    showRationale = shouldShowRequestPermissionRationale(permission.key)
                } else {
                    showRationale =
                        (showRationale == true) || shouldShowRequestPermissionRationale(permission.key)
                }
            }
            Log.d(TAG, "showRationale: " + showRationale)

            // True if at least one permission was granted; then the whole map, denials included,
            // goes to the subclass and no dialog is shown.
            var someRequested = false
            for (permission in permissions.entries) {
                if (permission.value) {
                    PreferenceHelper.removePermissionBlocked(permission.key, requireContext())
                    someRequested = true
                }
            }
            if (someRequested) {
                onMultiplePermissionRequestResult(permissions)
            } else {
                //permissions were declined
                if (showRationale == true) {
                    showRationaleDialogMultiplePermissions(permissions, lastMultipleRequestRationale)
                } else {
                    // Only the map's first key chooses the settings message, and it is the only
                    // key marked blocked on cancel.
                    showAppSettingsDialog(permissions.keys.first())
                }
            }
        }
    }

    private fun showRationaleDialogMultiplePermissions(
        permissions: Map<String, Boolean>,
        rationale: String
    ) {
        Log.d(TAG, "showRationaleMultiplePermissionsDialog for: " + permissions)

        val context = requireContext().applicationContext

        val builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(getString(R.string.permission_dialog_title))

            setMessage(lastMultipleRequestRationale)

            // OK requests every key in the map again, granted or not, with the same rationale.
            setPositiveButton(
                getString(R.string.default_ok_button)
            ) { dialog, which ->
                requestMultiplePermission(
                    permissions.keys.toTypedArray(),
                    rationale
                )
            }
            setNegativeButton(
                getString(R.string.default_cancel_button)
            ) { dialog, which ->
                for (permission in permissions.entries) {
                    // Cancel marks every permission in the map blocked, then reports the original
                    // result map.
                    PreferenceHelper.setPermissionBlocked(permission.key, context)
                }
                onMultiplePermissionRequestResult(permissions)
            }
            show()
        }
    }

    private fun showRationaleDialog(permission: String, rationale: String) {
        Log.d(TAG, "showRationaleDialog for: " + permission)

        val builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(getString(R.string.permission_dialog_title))

            setMessage(lastRationale)

            setPositiveButton(
                getString(R.string.default_ok_button)
            ) { dialog, which ->
                requestPermission(permission, rationale)
            }
            setNegativeButton(
                getString(R.string.default_cancel_button)
            ) { dialog, which ->
                PreferenceHelper.setPermissionBlocked(permission, requireContext())
                onPermissionRequestResult(permission, false)
            }
            show()
        }
    }

    private fun showAppSettingsDialog(permission: String) {
        Log.d(TAG, "showAppSettingsDialog")

        // Only notifications and the two Bluetooth permissions get a message. Any other permission
        // gets an empty message, and so does a Bluetooth request whose last multiple-request
        // rationale matches neither string.
        var appSettingsAlertMessage: String = when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> getString(R.string.notification_permission_rationale_settings)
            Manifest.permission.BLUETOOTH_CONNECT -> {
                // The Bluetooth text depends on which rationale string the last multiple request
                // used, so it only matches exactly the same string.
                if (lastMultipleRequestRationale == getString(R.string.bluetooth_permission_quiz_rationale)) {
                    getString(R.string.bluetooth_permission_quiz_rationale_settings)
                } else if (lastMultipleRequestRationale == getString(R.string.bluetooth_permission_rooms_settings)) {
                    getString(R.string.bluetooth_permission_rooms_settings)
                } else {
                    ""
                }
            }
            Manifest.permission.BLUETOOTH_SCAN -> {
                if (lastMultipleRequestRationale == getString(R.string.bluetooth_permission_quiz_rationale)) {
                    getString(R.string.bluetooth_permission_quiz_rationale_settings)
                } else if (lastMultipleRequestRationale == getString(R.string.bluetooth_permission_rooms_settings)) {
                    getString(R.string.bluetooth_permission_rooms_settings)
                } else {
                    ""
                }
            }
            else -> ""
        }

        // The application context is captured for the button and cancel callbacks rather than the
        // fragment's context.
        val context = requireContext().applicationContext

        val builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(getString(R.string.permission_dialog_title))

            setMessage(appSettingsAlertMessage)

            // OK opens app settings without reporting a result; a later checkPermission call can
            // pick up a grant made there.
            setPositiveButton(
                getString(R.string.default_ok_button)
            ) { dialog, which ->
                context.openAppSettings()
            }
            // Cancel and the cancel listener below behave the same: both mark the permission
            // blocked and report a denial.
            setNegativeButton(
                getString(R.string.default_cancel_button)
            ) { dialog, which ->
                PreferenceHelper.setPermissionBlocked(permission, context)
                onPermissionRequestResult(permission, false)
            }
            // Runs only when the dialog is cancelled by back or an outside touch, not after OK
            // or Cancel.
            setOnCancelListener { dialog ->
                PreferenceHelper.setPermissionBlocked(permission, context)
                onPermissionRequestResult(permission, false)
            }
            show()
        }
    }

    /**
     * Receives the single permission's outcome: true directly on a grant, or false from a dialog's
     * cancel path.
     */
    abstract fun onPermissionRequestResult(permission: String, isGranted: Boolean)

    /**
     * Receives the raw result map when at least one permission was granted, or after the
     * multiple-permission rationale dialog is cancelled.
     */
    abstract fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>)
}
