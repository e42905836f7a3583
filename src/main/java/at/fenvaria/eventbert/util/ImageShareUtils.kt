/*
 * Downloads an image on a new thread, decodes it to a bitmap, stores it in the MediaStore and
 * opens a share chooser for the stored image. Each network step catches and prints its own
 * exception. The nullable URL, connection and stream then pass through the later steps, so a bad
 * URL or a failed connection leaves the stream null. In that case the bitmap comes out null and
 * the thread returns before saving anything.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import at.fenvaria.eventbert.R
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.concurrent.thread
import kotlin.random.Random

object ImageShareUtils {

    fun startShareIntentFromImageUrl(imageUrl: String, context: Context) {

        thread {
            // create correct URL object
            var newurl: URL? = null
            try {
                val theurl = imageUrl
                newurl = URL(theurl)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            // create connection
            var con: HttpURLConnection? = null
            try {
                con = newurl?.openConnection() as HttpURLConnection?
                con?.doInput = true
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // connect to server
            try {
                con?.connect()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // get response as stream
            var input: InputStream? = null
            try {
                input = con?.inputStream
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // read stream as bitmap
            val bitmap: Bitmap? = BitmapFactory.decodeStream(input)
            // The stream is closed and the connection dropped before the null check, so both are
            // released whether or not decoding worked.
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            con?.disconnect()
            if (bitmap == null) return@thread

            //save ImageUri
            val bitmapPath: String =
                MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    bitmap,
                    "IMG:" + Random.nextInt(100000),
                    null
                ) ?: return@thread
            // insertImage returns the new image's URL string, or null when storing fails, which
            // ends the thread above. The title gets a random suffix from 0 to 99999.
            val bitmapUri: Uri = Uri.parse(bitmapPath)


            val share = Intent(Intent.ACTION_SEND)
            share.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            share.putExtra(Intent.EXTRA_STREAM, bitmapUri)
            share.type = "image/png"
            // Lets the app that receives the share read the image URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(
                Intent.createChooser(
                    share,
                    context.getString(R.string.default_share_button)
                )
            )

        }

    }

}
