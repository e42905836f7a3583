// Stand-in for Firebase's ktx entry point (com.google.firebase.ktx.Firebase): the receiver of the
// analytics/crashlytics extensions. The real SDK needs Google's servers and a project config.
package com.google.firebase.ktx

object Firebase
