/*
 * Shows one challenge of a running quiz and records its answer. newInstance writes the quiz JSON
 * to the default shared preferences and puts only the challenge index in the arguments; onCreate
 * reads both back. The quiz result lives in the same preferences under a key built from the quiz
 * id, and every change loads and saves it whole. While the fragment is resumed it tracks the
 * current target: a region through the location foreground service, whose broadcast reaches
 * locationReachedReceiver, and a beacon through a BLE scan, both ending in onTargetReached.
 * Reaching an active target reveals the question and switches tracking to the answer target;
 * reaching an answer target, or pressing the answer button, goes through answer, which stores the
 * result and tells the listener.
 */
package at.fenvaria.eventbert.ui.quiz

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.QuizAnswer
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.data.Region
import at.fenvaria.eventbert.data.agendaitem.BeaconRegion
import at.fenvaria.eventbert.notification.QuizProximityReceiver
import at.fenvaria.eventbert.util.LocationServiceManager
import at.fenvaria.eventbert.util.quiz.QuestionAnsweredListener
import at.fenvaria.eventbert.util.quiz.QuizAnswersRecyclerViewAdapter

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

import java.util.Date
import java.util.Locale
import kotlin.math.pow

/**
 * One challenge of the running quiz. A challenge with an active region or beacon shows its
 * question only once the user got there; an answer region or beacon is answered by getting there.
 * Otherwise choices, an estimate or a text answer are given. Each answer is stored in the quiz
 * result and then reported to the QuestionAnsweredListener.
 */
class QuizChallengeFragment : EVBBaseFragment() {
    /**
     * Log tag, used by saveQuizResult.
     */
    val TAG: String = this.javaClass.simpleName

    /**
     * Set in onCreate from the preferences; reading it before that throws, since it is lateinit.
     */
    lateinit var quiz: Quiz
    /**
     * Taken from quiz.challenges at challengeIndex; the views, the tracking and the answering all
     * read it.
     */
    lateinit var currentChallenge: Challenge
    /**
     * Position in quiz.challenges from the arguments; it is handed back to the listener in
     * onQuestionAnswered.
     */
    private var challengeIndex = 0
    /**
     * Set by the host; while it is null an answer is still stored, but nobody is told.
     */
    private var challengeAnsweredListener: QuestionAnsweredListener? = null

    /**
     * True while the image container is shown, false while the map is; the switch button picks its
     * direction and icon from it.
     */
    var imageFragmentVisible = true
    /**
     * Assigned in onCreateView, so it exists only once the view is built.
     */
    lateinit var quizImageMapSwitchButton: ImageButton
    /**
     * Fades from full alpha to 0.2 and back, 300 ms each way; repeatCount 3 in REVERSE mode gives
     * four passes, so it ends at full alpha after two blinks.
     */
    val buttonBlinkAnimation: Animation = AlphaAnimation(1f, 0.2f).apply {
        duration = 300
        repeatMode = Animation.REVERSE
        repeatCount = 3
    }

    /**
     * Child fragment in quizImageContainer; it shows the location icon while awaitingActive is
     * set.
     */
    private var imageFragment: QuizImageLoadingFragment? = null
    /**
     * Hidden in onCreateView while awaitingActive is set, and shown again in onTargetReached.
     */
    private var questionLayout: View? = null
    private var locationText: TextView? = null
    /**
     * Serves both estimates and text answers; evaluateAnswer trims its text.
     */
    private var answerInput: EditText? = null
    /**
     * Created only for choice challenges; evaluateAnswer reads it only in the choices branch,
     * where it has been set.
     */
    private var choicesAdapter: QuizAnswersRecyclerViewAdapter? = null

    /**
     * True while the question waits for the active region or beacon to be reached.
     */
    private var awaitingActive = false
    /**
     * Set once by answer; it blocks a second answer and keeps onResume from tracking again.
     */
    private var answered = false
    /**
     * Non-null while a scan runs: startBeaconRanging returns early when it is set, and
     * stopBeaconRanging clears it.
     */
    private var beaconScanCallback: ScanCallback? = null

    companion object {
        /**
         * The key holds a single quiz, so the last newInstance call decides what every later
         * onCreate reads.
         */
        const val CURRENT_QUIZ_KEY_QUIZ_CHALLENGE_FRAGMENT = "current_quiz_key_quiz_challenge_fragment"
        const val CHALLENGE_INDEX = "challenge_index"

        /**
         * Like its siblings, the quiz is handed over through the shared preferences.
         */
        fun newInstance(serializedQuiz: String, challengeIndex: Int, context: Context): QuizChallengeFragment {
            // apply updates the in-memory preferences at once, so this fragment's onCreate sees
            // the quiz even before the disk write ends.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CURRENT_QUIZ_KEY_QUIZ_CHALLENGE_FRAGMENT, serializedQuiz).apply()
            val fragment = QuizChallengeFragment()
            val args = Bundle()
            args.putInt(CHALLENGE_INDEX, challengeIndex)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Must be set before an answer comes; nothing in this class restores it when the fragment is
     * recreated.
     */
    fun setChallengeAnsweredListener(listener: QuestionAnsweredListener) {
        challengeAnsweredListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // QuizFragment.QUIZ_TYPE is the Gson type token for the quiz JSON stored by newInstance.
        quiz = Gson().fromJson(prefs.getString(CURRENT_QUIZ_KEY_QUIZ_CHALLENGE_FRAGMENT, ""), QuizFragment.QUIZ_TYPE)
        challengeIndex = requireArguments().getInt(CHALLENGE_INDEX)
        // Throws if challenges is null or the index is out of range.
        currentChallenge = quiz.challenges!![challengeIndex]
        // A challenge with an active region or beacon starts locked; targetRegion and targetBeacon
        // pick their target from this flag.
        awaitingActive = currentChallenge.active_region != null || currentChallenge.active_beacon_region != null
        // Opening a challenge marks its quiz as not paused under the per-quiz key.
        setQuizPaused(false)
        SyncFlagManager.setQuizInProgressFlag(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.quiz_challenge_fragment, container, false)
        val challenge = currentChallenge

        view.findViewById<TextView>(R.id.quizChallengeTitle).apply {
            text = challenge.title
            // hideTitle removes the title from the layout entirely rather than leaving a blank
            // space.
            visibility = if (challenge.hideTitle) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.quizChallengeText).text = challenge.text
        view.findViewById<TextView>(R.id.quizChallengeQuestion).text = challenge.question
        questionLayout = view.findViewById(R.id.quizQuestionLayout)
        locationText = view.findViewById(R.id.quizChallengeLocationText)
        answerInput = view.findViewById(R.id.quizAnswerInput)
        val answerButton = view.findViewById<Button>(R.id.quizAnswerButton)
        // One button serves choices, estimates and text answers; a challenge with none of these
        // gets full points from evaluateAnswer on a press.
        answerButton.setOnClickListener { evaluateAnswer() }

        val choicesView = view.findViewById<RecyclerView>(R.id.quizChoicesRecyclerView)
        // The first matching kind wins: choices over estimates over text answers. A region or
        // beacon answer only hides the button.
        when {
            challenge.choices.isNotEmpty() -> {
                choicesAdapter = QuizAnswersRecyclerViewAdapter(challenge.choices, requireContext()).also { adapter ->
                    adapter.setItemClickListener(object : QuizAnswersRecyclerViewAdapter.ItemClickListener {
                        override fun onItemClick(view: View, pos: Int) {
                            // Tapping toggles a choice, so several choices can be selected at
                            // once.
                            adapter.setSelected(pos, !adapter.isSelected(pos), view)
                        }
                    })
                }
                // Choices are laid out in two columns.
                choicesView.layoutManager = GridLayoutManager(requireContext(), 2)
                choicesView.addItemDecoration(QuizAnswersRecyclerViewAdapter.QuizMultipleChoiceAnswerItemDecoration(8))
                choicesView.adapter = choicesAdapter
                choicesView.visibility = View.VISIBLE
            }
            challenge.estimation_answers.isNotEmpty() -> {
                // Number keyboard allowing a decimal point and a minus sign; evaluateAnswer also
                // reads a comma as the decimal point.
                answerInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                answerInput?.visibility = View.VISIBLE
            }
            challenge.answers.isNotEmpty() -> answerInput?.visibility = View.VISIBLE
            challenge.answer_region != null || challenge.answer_beacon_region != null -> answerButton.visibility = View.GONE
        }

        // The active region wins over the answer region for the address and map; a challenge with
        // only beacons shows neither.
        val locationRegion = challenge.active_region ?: challenge.answer_region
        // An empty image string is passed as null, together with the placeholder drawable.
        imageFragment = QuizImageLoadingFragment.newInstance(
            challenge.image.ifEmpty { null }, R.drawable.quizitem_placeholder, true, awaitingActive, 0
        )
        childFragmentManager.beginTransaction().replace(R.id.quizImageContainer, imageFragment!!).commit()

        quizImageMapSwitchButton = view.findViewById(R.id.quizImageMapSwitchButton)
        if (locationRegion != null) {
            locationText?.text = locationRegion.address
            locationText?.visibility = View.VISIBLE
            quizImageMapSwitchButton.visibility = View.VISIBLE
            quizImageMapSwitchButton.setImageResource(R.drawable.switch_to_map)
            quizImageMapSwitchButton.setOnClickListener {
                // The navigate methods flip imageFragmentVisible first, so the icon set next
                // offers the other view.
                if (imageFragmentVisible) navigateToMapLayout(true) else navigateToQuizLayout(true)
                quizImageMapSwitchButton.setImageResource(if (imageFragmentVisible) R.drawable.switch_to_map else R.drawable.switch_to_image)
            }
            view.findViewById<View>(R.id.quizChallengeMediaLayout).setOnTouchListener(QuizChallengeSwipeListener(this, requireContext()))
            val mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction().replace(R.id.quizMapContainer, mapFragment).commit()
            // The map loads asynchronously; the marker and circle appear once it is ready.
            mapFragment.getMapAsync { map -> showRegionOnMap(map, locationRegion) }
        }
        // The question stays hidden until the active target is reached.
        if (awaitingActive) questionLayout?.visibility = View.GONE
        return view
    }

    private fun showRegionOnMap(map: com.google.android.gms.maps.GoogleMap, region: Region) {
        val position = LatLng(region.latitude, region.longitude)
        map.addMarker(MarkerOptions().position(position).title(region.address))
        // CircleOptions takes the radius in meters, so range is drawn as meters around the
        // address.
        map.addCircle(CircleOptions().center(position).radius(region.range))
        // Zoom 16 frames the streets around the target.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // the fragment is in front; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(
            requireContext(), locationReachedReceiver,
            IntentFilter(QuizProximityReceiver.QUIZ_PROXIMITY_ALERT), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The image shows the location icon while the question is still locked.
        if (awaitingActive) imageFragment?.showImageLocationIcon()
        // Runs on every resume because onPause stopped the beacon scan; an answered challenge
        // needs no tracking.
        if (!answered) startTracking()
    }

    override fun onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        requireContext().unregisterReceiver(locationReachedReceiver)
        stopBeaconRanging()
        super.onPause()
    }

    fun navigateToQuizLayout(animate: Boolean) {
        switchMedia(R.id.quizImageContainer, R.id.quizMapContainer, animate)
        imageFragmentVisible = true
    }

    fun navigateToMapLayout(animate: Boolean) {
        switchMedia(R.id.quizMapContainer, R.id.quizImageContainer, animate)
        imageFragmentVisible = false
    }

    private fun switchMedia(showId: Int, hideId: Int, animate: Boolean) {
        val shown = requireView().findViewById<View>(showId)
        // The hidden container is removed from the layout, so only one of image or map takes
        // space.
        requireView().findViewById<View>(hideId).visibility = View.GONE
        shown.visibility = View.VISIBLE
        // Only the container that becomes visible fades in.
        if (animate) shown.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in))
    }

    fun setQuizPaused(paused: Boolean) {
        // The key is QUIZ_PAUSED formatted with the quiz id, so each quiz has its own flag; it
        // needs quiz to be set and a context.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putBoolean(String.format(QuizFragment.QUIZ_PAUSED, quiz.id), paused).apply()
    }

    /**
     * Removes the get-ready notification QuizProximityReceiver posted for this challenge.
     */
    fun cancelLocationReachedNotification() {
        // cancel finds the notification only if it was posted with this same id, which is the
        // challenge id cut to Int.
        NotificationManagerCompat.from(requireContext()).cancel(currentChallenge.id.toInt())
    }

    //region Location and beacon targets

    private val locationReachedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The default of -1 and the id check make an intent without the extra, or with another
            // challenge's id, do nothing; a null intent yields null, which never equals the id.
            if (intent?.getLongExtra(QuizProximityReceiver.CHALLENGE_ID, -1) == currentChallenge.id) onTargetReached()
        }
    }

    /**
     * Before the active target is reached, the active one is tracked, and after that the answer
     * one; null when the challenge has none of that kind.
     */
    private fun targetRegion(): Region? = if (awaitingActive) currentChallenge.active_region else currentChallenge.answer_region

    private fun targetBeacon(): BeaconRegion? = if (awaitingActive) currentChallenge.active_beacon_region else currentChallenge.answer_beacon_region

    private fun startTracking() {
        // A challenge can have both a region and a beacon, and then both are tracked at once.
        targetRegion()?.let { startLocationTracking(it) }
        targetBeacon()?.let { startBeaconRanging(it) }
    }

    /**
     * The foreground service follows the way to the region and broadcasts when it is reached.
     */
    private fun startLocationTracking(region: Region) {
        // Without fine location the service does not start; a granted request comes back through
        // the permission callbacks, which call startTracking again.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            askOnceFor(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), getString(R.string.location_permission_rationale))
            return
        }
        // The intent carries the challenge id that locationReachedReceiver compares with the
        // broadcast's extra, the quiz title and get-ready message, and the target circle.
        val intent = LocationServiceManager.getIntent(
            currentChallenge.id, quiz.title, currentChallenge.getReadyMessage,
            region.latitude, region.longitude, region.range, requireContext()
        )
        // The intent is stored before the service is started.
        LocationServiceManager.saveLocationUpdatesIntent(intent, requireContext())
        LocationServiceManager.startLocationUpdatesForegroundService(requireContext())
    }

    /**
     * Looks for the beacon's iBeacon advertisement (Apple manufacturer data 0x02 0x15, uuid, major,
     * minor, tx power) within the region's distance.
     */
    private fun startBeaconRanging(region: BeaconRegion) {
        // Returns while a scan runs, so a second call starts no duplicate scan.
        if (beaconScanCallback != null) return
        // Android 12 and later use the Bluetooth runtime permissions; earlier versions need fine
        // location to receive BLE scan results.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!permissions.all { checkPermission(it) }) {
            askOnceFor(permissions, getString(R.string.bluetooth_permission_quiz_rationale))
            return
        }
        // Returns without scanning when there is no Bluetooth adapter or no scanner, for example
        // with Bluetooth turned off.
        val scanner = (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner ?: return
        // Dashes are removed and the text lower-cased to match the hex string built from the
        // advertisement, e.g. "AB-CD" becomes "abcd".
        val uuid = region.uuid.replace("-", "").lowercase(Locale.ROOT)
        // distance is either a number in meters, e.g. "2.5" is 2.5, or a word: immediate is 0.5 m,
        // near is 3 m, and any other word accepts any distance.
        val maxDistance = region.distance.toDoubleOrNull() ?: when (region.distance.lowercase(Locale.ROOT)) {
            "immediate" -> 0.5
            "near" -> 3.0
            else -> Double.MAX_VALUE
        }
        beaconScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val data = result.scanRecord?.getManufacturerSpecificData(0x004C) ?: return
                // 23 bytes cover the two type bytes, 16 of uuid, 2 each of major and minor, and 1
                // of tx power.
                if (data.size < 23 || data[0] != 0x02.toByte() || data[1] != 0x15.toByte()) return
                val beaconUuid = data.copyOfRange(2, 18).joinToString("") { "%02x".format(it) }
                // Major and minor are big-endian; masking with 0xff undoes the byte's sign, so
                // bytes 0x12 0x34 give 4660.
                val major = ((data[18].toInt() and 0xff) shl 8) or (data[19].toInt() and 0xff)
                val minor = ((data[20].toInt() and 0xff) shl 8) or (data[21].toInt() and 0xff)
                // Path-loss estimate with exponent 2, where the signed tx byte is the RSSI at 1 m:
                // tx -59 and rssi -79 give 10^(20/20) = 10 m, and rssi equal to tx gives 1 m.
                val distance = 10.0.pow((data[22].toInt() - result.rssi) / 20.0)
                if (beaconUuid == uuid && major == region.major && minor == region.minor && distance <= maxDistance) {
                    // Scan results may arrive off the main thread, so the views are touched
                    // through runOnUiThread; with no activity attached the hit is dropped.
                    activity?.runOnUiThread { onTargetReached() }
                }
            }
        }
        // No scan filters are given, so every advertisement reaches the callback, which does the
        // filtering.
        scanner.startScan(beaconScanCallback)
    }

    fun stopBeaconRanging() {
        // The field is cleared first, so startBeaconRanging can start a new scan afterwards.
        val callback = beaconScanCallback ?: return
        beaconScanCallback = null
        (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner?.stopScan(callback)
    }

    /**
     * Each quiz run asks for these permissions once; the answer is remembered in the quiz result.
     */
    private fun askOnceFor(permissions: Array<String>, rationale: String) {
        val quizResult = loadQuizResult()
        // The flag is chosen by comparing the rationale with the Bluetooth rationale text; any
        // other rationale counts as location.
        val bluetooth = rationale == getString(R.string.bluetooth_permission_quiz_rationale)
        // Once asked in this quiz run, there is no second prompt, and tracking stays off until a
        // later grant.
        if (if (bluetooth) quizResult.alreadyAskedForBluetoothPermission else quizResult.alreadyAskedForLocationPermission) return
        if (bluetooth) quizResult.alreadyAskedForBluetoothPermission = true else quizResult.alreadyAskedForLocationPermission = true
        saveQuizResult(quizResult)
        // The user's choice comes back through onPermissionRequestResult or
        // onMultiplePermissionRequestResult.
        requestMultiplePermission(permissions, rationale)
    }

    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        // A grant restarts tracking; startBeaconRanging returns early if a scan already runs.
        if (isGranted) startTracking()
    }

    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
        // Tracking restarts only when every requested permission was granted.
        if (permissions.values.all { it }) startTracking()
    }

    private fun onTargetReached() {
        // Broadcasts or scan hits that arrive after the answer are ignored.
        if (answered) return
        stopBeaconRanging()
        // The location service is stopped for either kind of target.
        LocationServiceManager.stopService(requireContext())
        // Active target reached: the question unlocks, and tracking moves on to the answer target,
        // if there is one.
        if (awaitingActive) {
            awaitingActive = false
            questionLayout?.visibility = View.VISIBLE
            imageFragment?.hideImageLocationIcon()
            startTracking()
        } else {
            // Answer target reached: full points with no input.
            answer(QuizAnswer(currentChallenge.id, currentChallenge.type, currentChallenge.points))
        }
    }

    //endregion

    //region Answering

    private fun evaluateAnswer() {
        val challenge = currentChallenge
        // Starts at zero points; each branch raises them only for a right answer.
        val quizAnswer = QuizAnswer(challenge.id, challenge.type, 0)
        val input = answerInput?.text?.toString()?.trim() ?: ""
        when {
            challenge.choices.isNotEmpty() -> {
                val adapter = choicesAdapter!!
                // With nothing selected, no answer is recorded and the user can keep choosing.
                if (!adapter.isAnyItemSelected()) return
                val selection = ArrayList(challenge.choices.indices.map { adapter.isSelected(it) })
                quizAnswer.choices = selection
                // All or nothing: every choice, selected or not, must match its accepted flag.
                // Accepted [true, false, true] with selection [true, false, false] scores 0.
                if (challenge.choices.indices.all { selection[it] == challenge.choices[it].accepted }) quizAnswer.points = challenge.points
            }
            challenge.estimation_answers.isNotEmpty() -> {
                // A comma counts as the decimal point, so "3,5" gives 3.5; input that is not a
                // number leaves the challenge open.
                val estimate = input.replace(',', '.').toDoubleOrNull() ?: return
                quizAnswer.estimationAnswer = estimate
                // Both ends of a band count as inside; where bands overlap, the highest points
                // win. Bands 10..20 for 5 points and 15..25 for 3 points give 5 for 18, and an
                // estimate in no band gives 0.
                quizAnswer.points = challenge.estimation_answers
                    .filter { estimate >= it.minValue && estimate <= it.maxValue }
                    .maxOfOrNull { it.points } ?: 0
            }
            challenge.answers.isNotEmpty() -> {
                if (input.isEmpty()) return
                quizAnswer.textAnswer = input
                // Matches case-insensitively against each trimmed accepted answer; the input was
                // trimmed above.
                if (challenge.answers.any { it.answer.trim().equals(input, ignoreCase = true) }) quizAnswer.points = challenge.points
            }
            else -> quizAnswer.points = challenge.points
        }
        answer(quizAnswer)
    }

    /**
     * Stores the answer in the quiz result, shows the success or fail message and then reports the
     * challenge as answered.
     */
    private fun answer(quizAnswer: QuizAnswer) {
        // answer runs at most once for each fragment instance.
        if (answered) return
        answered = true
        quizAnswer.answerTime = Date()
        val quizResult = loadQuizResult()
        // The first stored answer sets the quiz start date.
        if (quizResult.startDate == null) quizResult.startDate = Date()
        // Replaces any earlier answer to this challenge, so the result holds at most one answer
        // per challenge.
        quizResult.answers.removeAll { it.challenge_id == quizAnswer.challenge_id }
        quizResult.answers.add(quizAnswer)
        saveQuizResult(quizResult)

        // Any points count as success, so an estimate in a low band still shows the success
        // message.
        val message = if (quizAnswer.points > 0) currentChallenge.successMessage else currentChallenge.failMessage
        // Without a message the listener is told at once.
        if (message.isEmpty()) {
            challengeAnsweredListener?.onQuestionAnswered(challengeIndex)
            return
        }
        // The dialog cannot be cancelled, so only OK moves on to the listener.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> challengeAnsweredListener?.onQuestionAnswered(challengeIndex) }
            .show()
    }

    private fun loadQuizResult(): QuizResult {
        // The key is QUIZ_RESULT_KEY formatted with the quiz id, the same key that saveQuizResult
        // writes.
        val serialized = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(String.format(QuizFragment.QUIZ_RESULT_KEY, quiz.id), null)
        // With no stored result yet, a new QuizResult is built from the quiz id and the number of
        // challenges.
        return serialized?.let { Gson().fromJson<QuizResult>(it, QuizFragment.QUIZ_RESULT_TYPE) }
            ?: QuizResult(quiz.id, quiz.challenges!!.size)
    }

    private fun saveQuizResult(quizResult: QuizResult) {
        Log.d(TAG, "saveQuizResult")
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putString(String.format(QuizFragment.QUIZ_RESULT_KEY, quiz.id), Gson().toJson(quizResult)).apply()
    }

    //endregion
}
