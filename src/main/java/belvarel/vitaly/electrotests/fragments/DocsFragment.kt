/*
 * Builds a screen that lists reference documents as tappable cards, and each card asks for
 * confirmation before opening its document. When the view is created, documentList is refilled
 * with fixed entries, and setDocumentPanel inflates one card per entry, picking an icon by DocEnum
 * type. Confirming opens a store listing for PLAY entries, or the link itself through an
 * ACTION_VIEW intent for other types. Whenever a context or activity is needed, the attached
 * context, the host activity and getMainActivityReference are tried in turn, and the last created
 * dialog is kept so onDestroy can dismiss it.
 */
package belvarel.vitaly.electrotests.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.activities.MainActivity
import belvarel.vitaly.electrotests.classes.DocClass
import belvarel.vitaly.electrotests.enums.DocEnum
import belvarel.vitaly.electrotests.enums.MainFragmentEnum
import belvarel.vitaly.electrotests.services.getMainActivityReference

class DocsFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var privateContext: Context? = null
    /**
     * Only the latest dialog created by a card tap is kept here, for onDestroy to dismiss.
     */
    private var dialog: AlertDialog? = null

    /**
     * Written by loadDocumentList and read by setDocumentPanel; the order of entries is the order
     * of the cards on screen.
     */
    private val documentList: MutableList<DocClass> = mutableListOf()

    companion object {
        fun newFragment(): DocsFragment {
            return DocsFragment()
        }

        private fun onDialogCancel(di: DialogInterface, which: Int) {
        }

        // Tries the market: scheme first, which a store app handles; if starting it throws, it
        // falls back to the web store page with the same doc.link as the id value.
        private fun openMarketLink(doc: DocClass, fragment: DocsFragment, di: DialogInterface, which: Int) {
            val uri: Uri = Uri.parse("market://details?id=" + doc.link)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the launched store screen out of the history stack once the user
            // leaves it.
            goToMarket.addFlags (
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                fragment.startActivity(goToMarket)
            } catch (e: Exception) {
                fragment.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + doc.link)
                    )
                )
            }
        }
    }

    private fun getFragmentActivity(): FragmentActivity {
        // Falls back to the shared main activity reference when the fragment currently has no host
        // activity.
        return super.getActivity() ?: getMainActivityReference()!!
    }

    private fun getFragmentContext(): Context {
        // Order of preference: the attached context, then the host activity's application context,
        // then the main activity's application context.
        return privateContext ?: super.getActivity()?.applicationContext ?: getMainActivityReference()!!.applicationContext
    }

    private fun loadDocumentList() {
        // Clearing first keeps the list from growing each time onCreateView runs again.
        documentList.clear()

        documentList.add(DocClass("1. Правила устройства электроустановок (издание 7-е и действующие разделы 6-го)",
            "Ссылка на документ",
            "https://www.consultant.ru/document/cons_doc_LAW_98464/",
            DocEnum.LINK))

        documentList.add(DocClass("2. Правила технической эксплуатации электроустановок потребителей",
            "Ссылка на документ",
            "https://docs.cntd.ru/document/351621634",
            DocEnum.LINK))

        documentList.add(DocClass("3. Правила по охране труда N 903н",
            "Ссылка на документ",
            "https://docs.cntd.ru/document/573264184",
            DocEnum.LINK))

        documentList.add(DocClass("4. Инструкция по применению и испытанию средств защиты",
            "Ссылка на документ",
            "https://docs.cntd.ru/document/1200032444",
            DocEnum.LINK))

        documentList.add(DocClass("5. Приказ Минздрава России от 03.05.2024 N 220н",
            "Ссылка на документ",
            "https://docs.cntd.ru/document/1306088802",
            DocEnum.LINK))
    }

    private fun setDocumentPanel(linearPanel: LinearLayout) {
        // Removing the existing cards keeps a rebuild from showing them twice.
        linearPanel.removeAllViews()
        documentList.forEach { doc: DocClass ->
            val newView: View = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.doc_item, null, false)

            val docText: TextView = newView.findViewById(R.id.docText)
            val smallDocText: TextView = newView.findViewById(R.id.smallDocText)
            val docImage: ImageView = newView.findViewById(R.id.viewDocPic)

            // The card is inflated with no parent, so its root layout params are not applied and
            // are set here instead.
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // 4dp converted to pixels
            val margin = (4 * getFragmentContext().resources.displayMetrics.density + 0.5f).toInt()
            // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 4 * 2.75
            // + 0.5 = 11.5, which gives 11.
            layoutParams.setMargins(margin, margin, margin, margin)
            newView.layoutParams = layoutParams

            // Only PLAY and LINK get an icon; any other type hides the image entirely.
            when (doc.type) {
                DocEnum.PLAY -> {
                    docImage.visibility = View.VISIBLE
                    docImage.setImageDrawable(ContextCompat.getDrawable(getFragmentContext(), R.drawable.svg_play))
                }

                DocEnum.LINK -> {
                    docImage.visibility = View.VISIBLE
                    docImage.setImageDrawable(ContextCompat.getDrawable(getFragmentContext(), R.drawable.svg_http))
                }

                else -> {
                    docImage.visibility = View.GONE
                }
            }

            docText.text = doc.name
            smallDocText.text = doc.smallName

            newView.setOnClickListener {
                val builder = AlertDialog.Builder(getFragmentContext(), R.style.AppCompatAlertDialogStyle)
                builder.setMessage("Открыть документ «${doc.name}»?")
                // Only PLAY entries go through the store lookup; every other type passes doc.link
                // as a URI to whatever app handles it.
                builder.setPositiveButton("ДА") { di, which ->
                    if (doc.type == DocEnum.PLAY) openMarketLink(doc, this, di, which)
                    else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(doc.link)))
                }
                builder.setNegativeButton("НЕТ") { di, which -> onDialogCancel(di, which) }
                dialog = builder.create()
                dialog?.show()
            }

            linearPanel.addView(newView)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        privateContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_docs, container, false)
        val linearPanel: LinearLayout = view.findViewById(R.id.docLinearPanel)

        (getFragmentActivity() as MainActivity).setSubtitlesBottomImage(MainFragmentEnum.DOCS)

        // Runs on every view creation, so the cards are always rebuilt from the fixed list.
        loadDocumentList()
        setDocumentPanel(linearPanel)

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is null, getFragmentContext falls back to the activity-based sources.
        privateContext = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the last dialog keeps it from outliving the fragment.
        dialog?.dismiss()
    }
}
