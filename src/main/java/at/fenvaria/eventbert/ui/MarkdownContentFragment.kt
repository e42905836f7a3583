/*
 * Renders a markdown string from the fragment arguments into a plain TextView using Markwon, with
 * Glide loading images and a theme that colors links blue and heading break lines white.
 * onCreateView reads the title and content, hides the two other markdown views in the layout,
 * styles the toolbar through the host MainActivity and then parses the content into the TextView.
 */
package at.fenvaria.eventbert.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.markdown.EVBMarkdownView

import com.mukesh.MarkdownView

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.image.glide.GlideImagesPlugin

class MarkdownContentFragment : Fragment() {

    var title: String? = null
    var fragmentBack: Boolean = false
    var content: String? = null
    var markDownView: MarkdownView? = null
    var evbMarkdownView: EVBMarkdownView? = null
    var markdownTextView: TextView? = null

    lateinit var toolbar: Toolbar


    companion object {
        val TITLE = "title"
        val MARKDOWN_CONTENT = "markdown_content"
        val FRAGMENT_BACK = "showBackButton"

        /**
         * Values go into the arguments Bundle, not a constructor, so the framework can recreate
         * the fragment with the same title, content and flag.
         */
        fun newInstance(title: String?, content: String?, fragmentBack: Boolean): MarkdownContentFragment {
            val fragment = MarkdownContentFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MARKDOWN_CONTENT, content)
            bundle.putBoolean(FRAGMENT_BACK, fragmentBack)
            fragment.arguments = bundle
            return fragment
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.content_markdown_fragment, container, false)
        title = arguments?.getString(TITLE)
        content = arguments?.getString(MARKDOWN_CONTENT)
        // Bundle.getBoolean already returns false for a missing key; the elvis only covers null
        // arguments.
        fragmentBack = arguments?.getBoolean(FRAGMENT_BACK) ?: false

        markDownView = view.findViewById(R.id.markdown_view)
        markDownView?.visibility = View.GONE
        evbMarkdownView = view.findViewById(R.id.evb_markdown_view)
        evbMarkdownView?.visibility = View.GONE
        markdownTextView = view.findViewById(R.id.markdown_tv)
        toolbar = view.findViewById(R.id.toolbar)
        // If the host is not a MainActivity the cast throws; the exception is printed and the view
        // is still returned with an unstyled toolbar.
        try {
            (activity as MainActivity).setToolbarStyle(toolbar, title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val markwon = setupMarkdownParser()
        // Content is asserted non-null, so newInstance must be given non-null content or this
        // throws a NullPointerException.
        markwon.setMarkdown(markdownTextView!!, content!!)
        return view
    }

    /**
     * Builds a fresh Markwon per call; the anonymous plugin changes only the link and
     * heading-break colors of the default theme.
     */
    private fun setupMarkdownParser(): Markwon {
        val markwon: Markwon = Markwon.builder(requireContext())
            .usePlugin(GlideImagesPlugin.create((requireContext())))
            .usePlugin(
                object : AbstractMarkwonPlugin() {
                    override fun configureTheme(builder: MarkwonTheme.Builder) {
                        builder
                            .linkColor(Color.BLUE)
                            .headingBreakColor(Color.WHITE)
                    }
                }
            )
            .build()
        return markwon
    }

    private fun setupMarkdownView(content: String) {
        evbMarkdownView?.createCSS(requireContext())
        evbMarkdownView?.setMarkDownText(content)
    }

}
