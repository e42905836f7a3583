/*
 * Builds one onboarding pager page from an argument bundle: title, description, image URL, colours
 * and an action key that picks the page's behaviour. The action key decides what the central
 * button does: finish onboarding, request location or notification permission, or accept a legal
 * disclaimer. onCreateView reads the arguments, styles the views, wires the skip button and swipe
 * handling, then calls setupPageLogic; onResume re-applies the skip state, the fallback images and
 * the legal gating. All pages share the host OnBoardingActivity's isStrictMode, isLegalAccepted
 * and legalUrl, and can lock or unlock its pager. Permission results arrive through the launchers
 * or onPermissionRequestResult and switch the button into a locked, checked state.
 */
package at.fenvaria.eventbert.onboarding.ui.main

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.onboarding.OnBoardingActivity
import at.fenvaria.eventbert.onboarding.OnSwipeListener

import com.bumptech.glide.Glide

class OnBoardingFragment : EVBBaseFragment() {
    /**
     * Copied from the argument bundle in onCreateView; they stay null until then, and also when
     * the fragment has no arguments.
     */
    var title: String? = null
    var description: String? = null
    var image: String? = null
    /**
     * One of the ACTION_* keys. onCreateView, setupPageLogic, onResume and the swipe handler all
     * compare it by string equality, so an unknown key gets no action-specific behaviour.
     */
    var action: String? = null
    var onboardingButton: Button? = null
    /**
     * Single-permission launcher, used only below API 24 to ask for fine location.
     */
    var permissionRequestLauncher: ActivityResultLauncher<String>? = null
    var linkTv: TextView? = null
    var checkMarkImage: ImageView? = null
    /**
     * Public flag read at view creation and on skip clicks. It has to be set before onCreateView
     * runs for an info page to show the finish button.
     */
    var shouldShowFinishButton = false
    var imageView: ImageView? = null
    var onBoardingSkipButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered in onCreate, before the fragment is started, as registerForActivityResult
        // requires.
        permissionRequestLauncher = registerForActivityResult(
                ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // A grant locks the button: it shows the granted text, loses its click listener,
                // stops taking clicks and the check mark appears. A denial leaves the button
                // unchanged, so the user can tap again.
                onboardingButton?.text = getString(R.string.onboarding_permissions_granted)
                onboardingButton?.setOnClickListener(null)
                onboardingButton?.setClickable(false)
                checkMarkImage?.visibility = View.VISIBLE
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onMultiplePermissionRequestResult(
            permissions: Map<String, Boolean>
    ) {
    }

    /**
     * Handles only POST_NOTIFICATIONS results and applies the same locked, granted state as the
     * launchers. Results for any other permission are ignored.
     */
    override fun onPermissionRequestResult(
        permission: String,
        isGranted: Boolean
    ) {
        if (permission == Manifest.permission.POST_NOTIFICATIONS) {
            if(isGranted) {
                onboardingButton?.text = getString(R.string.onboarding_permissions_granted)
                onboardingButton?.setOnClickListener(null)
                onboardingButton?.setClickable(false)
                checkMarkImage?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Registered from a property initializer, so it exists from construction on.
     * setupLocationRequestButton launches it on API 24 and up with fine and coarse location
     * together.
     */
    var permissionRequestLauncherAPI24 = registerForActivityResult<Array<String>, Map<String, Boolean>>(
            ActivityResultContracts.RequestMultiplePermissions()
    ) { isGranted ->
        // Handle permission requests results
        if (isGranted.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)) {
            onboardingButton?.text = getString(R.string.onboarding_permissions_granted)
            onboardingButton?.setOnClickListener(null)
            onboardingButton?.setClickable(false)
            checkMarkImage?.visibility = View.VISIBLE
        } else if (isGranted.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
        }
    }

    /**
     * Configures every view from the arguments and returns the inflated root.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView =
                inflater.inflate(R.layout.fragment_onboarding_pager, container, false)
        // Without arguments, the layout is returned unconfigured and no listeners are attached.
        if (arguments != null) {
            title = requireArguments().getString(TITLE)
            description = requireArguments().getString(DESCRIPTION)
            image = requireArguments().getString(IMAGE)
            action = requireArguments().getString(
                    ACTION
            )
            imageView = rootView.findViewById(R.id.onboarding_page_image)
            checkMarkImage = rootView.findViewById(R.id.checkMark_image)
            // SRC_IN replaces the check-mark icon's colour entirely with the onboarding_check_mark
            // colour.
            checkMarkImage?.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.onboarding_check_mark
                ), PorterDuff.Mode.SRC_IN
            )
            val titleColor =
                    requireArguments().getString(TITLE_COLOR)
            val textColor =
                    requireArguments().getString(TEXT_COLOR)
            val titleTv =
                    rootView.findViewById<TextView>(R.id.onboarding_page_title)
            val descriptionTv =
                    rootView.findViewById<TextView>(R.id.onboarding_page_description)
            onboardingButton = rootView.findViewById(R.id.onboarding_button)
            onBoardingSkipButton = rootView.findViewById(R.id.skipOnboarding)
            // MULTIPLY tints the skip icon with the page text colour. Like the title and
            // description colours below, a null or malformed colour is caught here.
            try {
                onBoardingSkipButton?.setColorFilter(
                    Color.parseColor(textColor),
                    PorterDuff.Mode.MULTIPLY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Wired unconditionally first; the strict-mode check below may then hide it and remove
            // the listener again.
            onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
            // The cast throws ClassCastException if the host is not an OnBoardingActivity. Every
            // later requireActivity() cast in this class has the same requirement.
            val onboardingActivity = requireActivity() as OnBoardingActivity
            // In strict mode the skip button is usable only after the legal disclaimer is
            // accepted. Outside strict mode it is always usable.
            if (onboardingActivity.isStrictMode) {
                // check if LegalDisclaimer was accepted
                if (onboardingActivity.isLegalAccepted) {
                    onBoardingSkipButton?.visibility = View.VISIBLE
                    onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
                } else {
                    // INVISIBLE keeps the icon's layout space, and clearing the listener makes it
                    // inert.
                    onBoardingSkipButton?.visibility = View.INVISIBLE
                    onBoardingSkipButton?.setOnClickListener(null)
                }
            } else {
                onBoardingSkipButton?.visibility = View.VISIBLE
                onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
            }
            titleTv.text = title
            try {
                titleTv.setTextColor(Color.parseColor(titleColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            descriptionTv.text = description
            try {
                descriptionTv.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Glide loads the URL asynchronously into the image view, and the request is bound to
            // this fragment's lifecycle. Without a URL, onResume sets a bundled drawable instead.
            if (image != null && imageView != null) {
                val rm = Glide.with(this)
                rm.load(image).into(imageView!!)
            }
            // Called after onboardingButton and checkMarkImage are assigned, because
            // setupPageLogic configures those fields. The fragment's own view is not attached yet
            // at this point.
            setupPageLogic(action)

            // make whole view react to swipes => legal pop up etc.

            rootView.setOnTouchListener(object : OnSwipeListener(requireContext()) {
                override fun onSwipeLeft() {
                    if (action == ACTION_LEGAL) {
                        val onboardingActivity = requireActivity() as OnBoardingActivity
                        if (onboardingActivity.isStrictMode) {
                            // check if LegalDisclaimer was accepted
                            if (onboardingActivity.isLegalAccepted) {
                                Log.d(
                                        javaClass.simpleName,
                                        "legal disclaimer accepted"
                                )
                            } else {
                                showLegalAcceptDialog()
                            }
                        }
                    }
                    // Always forwarded to the parent listener, whatever the legal state.
                    super.onSwipeLeft()
                }

                override fun onSwipeRight() {
                    if (action == ACTION_LEGAL) {
                        val onboardingActivity = requireActivity() as OnBoardingActivity
                        if (onboardingActivity.isStrictMode) {
                            // check if LegalDisclaimer was accepted
                            if (onboardingActivity.isLegalAccepted) {
                                Log.d(
                                        javaClass.simpleName,
                                        "legal disclaimer accepted"
                                )
                            } else {
                                showLegalAcceptDialog()
                            }
                        }
                    }
                    super.onSwipeRight()
                }
            })
        }
        return rootView
    }



    /**
     * Re-evaluates state that may have changed since the view was created, such as legal
     * acceptance made on the legal page, which affects every page's skip button.
     */
    override fun onResume() {
        val onboardingActivity = requireActivity() as OnBoardingActivity
        if (onboardingActivity.isStrictMode) {
            // check if LegalDisclaimer was accepted
            if (onboardingActivity.isLegalAccepted) {
                onBoardingSkipButton?.visibility = View.VISIBLE
                onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
            } else {
                onBoardingSkipButton?.visibility = View.INVISIBLE
                onBoardingSkipButton?.setOnClickListener(null)
            }
        } else {
            onBoardingSkipButton?.visibility = View.VISIBLE
            onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
        }

        imageView = view?.findViewById(R.id.onboarding_page_image)
        // Fallback images apply only when no image URL was passed. Info and tracking share the
        // information drawable, location uses map_location and push uses bell_notification.
        if (action == ACTION_INFO) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.information, null))
            }
        } else if (action == ACTION_TRACKING) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.information, null))
            }
        } else if (action == ACTION_LOCATION) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.map_location, null))
            }
        } else if (action == ACTION_PUSH) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.bell_notification, null))
            }
        } else if (action == ACTION_LEGAL) {
            linkTv = view?.findViewById(R.id.onboarding_link)

            // The link text takes the synced settingsButtonColor only when both the styling and
            // that colour are present.
            if (SyncManager.styling != null) {
                if (SyncManager.styling!!.settingsButtonColor != null) {
                    linkTv?.setTextColor(Color.parseColor(SyncManager.styling?.settingsButtonColor))
                }
            }
            linkTv?.visibility = View.VISIBLE
            linkTv?.setOnClickListener(View.OnClickListener { showLegalUrl() })

            // check if already legal accepted
            // update checkbox and button if possible
            val onboardingActivity = requireActivity() as OnBoardingActivity
            // if strict mode is enabled
            if (onboardingActivity.isStrictMode && !onboardingActivity.isLegalAccepted) {
                onboardingActivity.disableViewPager()
                checkMarkImage?.visibility = View.INVISIBLE
                onboardingButton?.isEnabled = true
                onboardingButton?.visibility = View.VISIBLE
                onboardingButton?.text = getString(R.string.onboarding_legal_button)
            } else if (!onboardingActivity.isStrictMode && !onboardingActivity.isLegalAccepted) {
            } else {
                // Reached only when the legal disclaimer is accepted: the pager is unlocked and
                // the button shows the disabled "accepted" state.
                onboardingActivity.enableViewPager()
                if (onboardingActivity.isLegalAccepted) {
                    checkMarkImage?.visibility = View.VISIBLE
                    onboardingButton?.visibility = View.VISIBLE
                    onboardingButton?.isEnabled = false
                    onboardingButton?.text = getString(R.string.onboarding_legal_button_accepted)
                }
            }
        }
        super.onResume()
    }

    /**
     * Finishing from a page that shows the finish button reports FINISH_WITH_RESULT_OK; otherwise
     * the activity is told the user skipped. In both cases the result is set before the activity
     * finishes.
     */
    var onBoardingSkipListener: View.OnClickListener = View.OnClickListener {
        if (shouldShowFinishButton) {
            activity?.setResult(OnBoardingActivity.FINISH_WITH_RESULT_OK)
        } else {
            activity?.setResult(OnBoardingActivity.FINISH_WITH_RESULT_SKIP)
        }
        activity?.finish()
    }

    /**
     * Sets up the button once per view creation according to the action key. The info page shows a
     * finish button when shouldShowFinishButton is set; location and push pages get permission
     * request buttons; the legal page gets the accept dialog.
     */
    private fun setupPageLogic(action: String?) {
        var imageView = view?.findViewById<ImageView>(R.id.onboarding_page_image)
        if (action == ACTION_INFO) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.information, null))
            }

            //hide button and allow swiping
            if (shouldShowFinishButton) {
                // Finishing here reports the same OK result that the skip button reports when
                // shouldShowFinishButton is set.
                onboardingButton?.text = getString(R.string.onboarding_finish_button)
                onboardingButton?.visibility = View.VISIBLE
                onboardingButton?.setOnClickListener(View.OnClickListener{
                    activity?.setResult(OnBoardingActivity.FINISH_WITH_RESULT_OK)
                    activity?.finish()
                })
            } else {
                // GONE removes the button from the layout, so the info page has only text and an
                // image.
                onboardingButton?.visibility = View.GONE
                onboardingButton?.setOnClickListener(null)
            }
        } else if (action == ACTION_TRACKING) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.information, null))
            }
        } else if (action == ACTION_LOCATION) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.map_location, null))
            }
            onboardingButton?.visibility = View.VISIBLE
            // Visibility is set first, so the button shows in both the granted and the request
            // state.
            setupLocationRequestButton()
        } else if (action == ACTION_PUSH) {
            if (image != null) {
            } else {
                imageView?.setImageDrawable(resources.getDrawable(R.drawable.bell_notification, null))
            }
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, this code
            // never makes the push button visible or gives it a listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                onboardingButton?.visibility = View.VISIBLE
                setupNotificationRequestButton()
            }
        } else if (action == ACTION_LEGAL) {
            linkTv = view?.findViewById(R.id.onboarding_link)
            linkTv?.visibility = View.VISIBLE
            onboardingButton?.visibility = View.VISIBLE
            val onboardingActivity = requireActivity() as OnBoardingActivity
            // The button, link and accept dialog are wired only when the host has a legal URL.
            // Without one, the legal page has no accept action here.
            if (onboardingActivity.legalUrl != null) {
                linkTv?.setOnClickListener(View.OnClickListener { showLegalUrl() })
                if (onboardingActivity.isLegalAccepted) {
                    onboardingButton?.text = getString(R.string.onboarding_legal_button_accepted)
                    onboardingButton?.isEnabled = false
                    checkMarkImage?.visibility = View.VISIBLE
                } else {
                    onboardingButton?.text = getString(R.string.onboarding_legal_button)
                    onboardingButton?.isEnabled = true
                    checkMarkImage?.visibility = View.INVISIBLE
                }
                // Even in the accepted state the listener is set, but isEnabled false keeps it
                // from firing.
                onboardingButton?.setOnClickListener(View.OnClickListener { showLegalAcceptDialog() })
            }
        }
    }

    /**
     * Offers to accept or to open the legal document. Dismissing it records nothing, so an
     * unaccepted strict-mode page stays locked.
     */
    private fun showLegalAcceptDialog() {
        val legalAcceptDialog = AlertDialog.Builder(requireContext())
        legalAcceptDialog.setTitle(getString(R.string.onboarding_legal_dialog_title))
        legalAcceptDialog.setMessage(getString(R.string.onboarding_legal_dialog_message))
        legalAcceptDialog.setPositiveButton(
                getString(R.string.onboarding_legal_dialog_action_accept),
                DialogInterface.OnClickListener
                { _, _ -> setLegalAccepted(requireContext()) })
        legalAcceptDialog.setNeutralButton(
                getString(R.string.onboarding_legal_dialog_action_show),
                DialogInterface.OnClickListener
                { _, _ -> showLegalUrl() })
        val dialog = legalAcceptDialog.create()
        dialog.show()
    }

    /**
     * Records acceptance on the shared activity and persists a timestamp through
     * saveLegalTimestamp. It then updates this page to the accepted state and unlocks skipping and
     * the pager. Other pages pick up the change in their own onResume.
     */
    private fun setLegalAccepted(context: Context) {
        val onboardingActivity = requireActivity() as OnBoardingActivity
        onboardingActivity.isLegalAccepted = true
        OnBoardingActivity.saveLegalTimestamp(context)
        onboardingButton?.text = getString(R.string.onboarding_legal_button_accepted)
        onboardingButton?.isEnabled = false
        checkMarkImage?.visibility = View.VISIBLE
        onBoardingSkipButton?.visibility = View.VISIBLE
        onBoardingSkipButton?.setOnClickListener(onBoardingSkipListener)
        onboardingActivity.enableViewPager()
    }

    private fun showLegalUrl() {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        val onboardingActivity = requireActivity() as OnBoardingActivity
        // A missing legal URL makes this a silent no-op.
        val legalUrl = onboardingActivity.legalUrl ?: return
        browserIntent.setData(Uri.parse(legalUrl))
        startActivity(browserIntent)
    }

    /**
     * Fine location already granted means the button shows the granted text and no new listener is
     * attached. Otherwise the click asks for permission.
     */
    private fun setupLocationRequestButton() {
        if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) ==
                PackageManager.PERMISSION_GRANTED
        ) {
            onboardingButton?.text = getString(R.string.onboarding_permissions_granted)
            checkMarkImage?.visibility = View.VISIBLE
        } else {
            checkMarkImage?.visibility = View.INVISIBLE
            onboardingButton?.text = getString(R.string.onboarding_location_button)
            onboardingButton?.setOnClickListener(View.OnClickListener {
                // On API 24 and up, both location permissions are requested together, and only the
                // fine result changes the button (see permissionRequestLauncherAPI24). Earlier
                // versions use the single-permission launcher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    permissionRequestLauncherAPI24.launch(
                            arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                    )
                } else {
                    permissionRequestLauncher?.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            })
        }
    }

    /**
     * Uses the base fragment's checkPermission and requestPermission helpers. The result is
     * handled in onPermissionRequestResult.
     */
    private fun setupNotificationRequestButton() {
        if (checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            onboardingButton?.text = getString(R.string.onboarding_permissions_granted)
            checkMarkImage?.visibility = View.VISIBLE
        } else {
            checkMarkImage?.visibility = View.INVISIBLE
            onboardingButton?.text = getString(R.string.onboarding_push_button)
            onboardingButton?.setOnClickListener(View.OnClickListener {
                var message = getString(R.string.notification_permission_rationale)
                // The rationale string is passed along with the request to the base fragment.
                requestPermission(Manifest.permission.POST_NOTIFICATIONS, message)
            })
        }
    }

    /**
     * Bundle keys and action values shared by newInstance and onCreateView; both sides must use
     * these constants so the keys match.
     */
    companion object {
        val TITLE = "titel"
        val DESCRIPTION = "description"
        val IMAGE = "image"
        val URL = "url"

        val STRICT_MODE = "strict_mode"
        val ACTION = "action"
        val ACTION_PUSH = "push"
        val ACTION_INFO = "info"
        val ACTION_LOCATION = "location"
        val ACTION_TRACKING = "tracking"
        val ACTION_LEGAL = "legal"
        val TITLE_COLOR = "title_color"
        val TEXT_COLOR = "text_color"

        /**
         * Only the image and the two colours may be null. Each missing value then reads back as
         * null in onCreateView, which either skips the Glide load or ends in a caught colour-parse
         * exception.
         */
        fun newInstance(
                title: String,
                description: String,
                image: String?,
                action: String,
                titleColor: String?,
                textColor: String?,
        ): Fragment {
            val fragment: Fragment = OnBoardingFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(DESCRIPTION, description)
            args.putString(IMAGE, image)
            args.putString(ACTION, action)
            args.putString(TITLE_COLOR, titleColor)
            args.putString(TEXT_COLOR, textColor)
            // Arguments survive fragment re-creation, unlike constructor parameters, so
            // onCreateView can always read them back.
            fragment.setArguments(args)
            return fragment
        }
    }
}
