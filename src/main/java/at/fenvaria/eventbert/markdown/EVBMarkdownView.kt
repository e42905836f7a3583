/*
 * Shows markdown in a MarkdownView, turns on WebView debugging for debuggable builds, and handles
 * a custom stylesheet kept in the app's private files. createCSS writes one fixed CSS rule to
 * murbert.css. readCustomCss reads that file back as a single string. getHtmlWithInlineCss splices
 * the string into the style block of the html/preview.html asset. createCSS has to run first;
 * until it does, readCustomCss returns null.
 */
package at.fenvaria.eventbert.markdown

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import com.mukesh.MarkdownView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class EVBMarkdownView: MarkdownView {
    constructor(context: Context) : super(context) {
        // Enables remote inspection of WebView contents in debuggable builds. The setting is static,
        // so it applies to every WebView in the process, not just this one.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true)
    }

    /**
     * MODE_PRIVATE truncates the file, so each call leaves exactly this one rule rather than
     * appending. Any I/O error is printed and swallowed, and nothing is rethrown to the caller.
     */
    fun createCSS(context: Context) {
        Log.d(javaClass.simpleName,"absolute path: ${File(Environment.getDataDirectory().absolutePath)}")
        Log.d(javaClass.simpleName,"file path: ${context.filesDir}")
        try {

            val fos: FileOutputStream =
                context.openFileOutput("murbert.css", Context.MODE_PRIVATE)
// Write into the file.
            val fout = OutputStreamWriter(fos)
            fout.write("h1 { color: blue; }")
            // Closing the writer flushes its buffered text into fos, so it has to be closed before
            // fos.
            fout.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun readCustomCss(): String? {
        var result: String? = null
        try {
        // Reads the file that createCSS writes, from the app's files directory.
        // Returns null if it cannot be opened or read.
        val fis: FileInputStream = FileInputStream(
                File(context.filesDir, "murbert.css")
        )
        val inputStreamReader = InputStreamReader(fis)
        val reader = BufferedReader(inputStreamReader)


        // readLine drops line endings, so the lines are joined with no separator: a file holding
        // "a {" and "}" on two lines yields "a {}".
        val stringBuilder = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            stringBuilder.append(line)
            line = reader.readLine()
        }
        reader.close()
        inputStreamReader.close()
        fis.close()
        result = stringBuilder.toString()
        Log.d(javaClass.simpleName,"css: $result")
        return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads an asset into one string the same way, without line breaks. On a read error it returns
     * whatever was read so far, or an empty string if opening failed.
     */
    fun readHtmlFileFromAssets(fileName: String): String {
        val stringBuilder = StringBuilder()
        try {
            val stream: InputStream = this.context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(stream))

            // do reading, usually loop until end of file reading
            var mLine = reader.readLine()
            while (mLine != null) {
                stringBuilder.append(mLine)
                mLine = reader.readLine()
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * The template must contain both <style> and </style>, otherwise indexing [1] throws. For
     * "<head><style>p{}</style></head>" the result is "<head><style>p{}" + css + "
     * </style></head>", so the custom rules come after the template's own rules and win ties in
     * the cascade.
     */
    private fun getHtmlWithInlineCss(): String {
        val couple = readHtmlFileFromAssets("html/preview.html")
            .split("<style>")
        var result = couple[0] + "<style>"
        val middleCouple = couple[1].split("</style>")
        result += middleCouple[0]
        result += readCustomCss() + " </style>"
        result += middleCouple[1]

        return result
    }


}
