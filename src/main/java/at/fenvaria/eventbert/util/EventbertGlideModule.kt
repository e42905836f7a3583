/*
 * Extends AppGlideModule without overriding anything, keeping Glide's default configuration.
 */
package at.fenvaria.eventbert.util

import com.bumptech.glide.module.AppGlideModule

class EventbertGlideModule: AppGlideModule()
