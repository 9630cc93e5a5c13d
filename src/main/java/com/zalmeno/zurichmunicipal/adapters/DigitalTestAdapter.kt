/*
 * Shows a list of digital test items in a RecyclerView, choosing one of three layouts by item
 * kind: a header, a submit row, or a question row with a two-tab switch. Question rows show their
 * text and stored answer. Taps on the switch or the button are passed to onItemClick with the item
 * and "true" or "false". The adapter only reads selectedAnswer and never writes it.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalCertificate
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestHeader
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestQuestionBaseItem
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestSubmitItem
import lib.kingja.switchbutton.SwitchMultiButton

class DigitalTestAdapter(private val questions: List<DigitalTestQuestionBaseItem>) : RecyclerView.Adapter<DigitalTestAdapter.DigitalTestViewHolder>() {

    /**
     * Set by the owner; while it is null, clicks do nothing because every call uses ?.invoke.
     */
    var onItemClick: ((DigitalTestQuestionBaseItem, String) -> Unit)? = null


    /**
     * Codes 0, 1 and 2 must match the branches in onCreateViewHolder. Any item that is neither a
     * header nor a submit item gets 2, the question layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            questions[position] is DigitalTestHeader -> 0
            questions[position] is DigitalTestSubmitItem -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitalTestViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.digital_test_header_item, parent, false)
                DigitalTestViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.digital_test_submit, parent, false)
                DigitalTestViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.digital_test_item, parent, false)
                DigitalTestViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    /**
     * Only DigitalCertificate items are bound; header and submit rows keep their inflated
     * contents. "true" selects tab 0 and "false" selects tab 1, the reverse of the switch
     * listener. Any other non-null string leaves the switch unchanged.
     */
    override fun onBindViewHolder(holder: DigitalTestViewHolder, position: Int) {
        when {
            questions[position] is DigitalCertificate -> {
                val question = questions[position] as DigitalCertificate
                holder.view.findViewById<TextView>(R.id.digitalQuestionTitle).text = question.questionText

                // A null answer clears the switch, so a recycled row does not keep another item's
                // choice.
                when {
                    question.selectedAnswer == null ->
                        holder.view.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.clearSelection()

                    question.selectedAnswer == "false" ->
                        holder.view.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setSelectedTab(1)

                    question.selectedAnswer == "true" ->
                        holder.view.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setSelectedTab(0)

                }
            }
        }

    }

    /**
     * Listeners are attached once, and at click time they look up the item by adapterPosition, so
     * a rebound holder still reports its current item. ?. skips a listener when the inflated
     * layout has no such view.
     */
    inner class DigitalTestViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The button always reports "true".
            itemView.findViewById<Button>(R.id.button)?.setOnClickListener { onItemClick?.invoke(questions[adapterPosition], "true") }

            itemView.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setOnSwitchListener { position, tabText ->
                when (position) {
                    0 -> onItemClick?.invoke(questions[adapterPosition], "true")
                    1 -> onItemClick?.invoke(questions[adapterPosition], "false")
                }
            }

        }
    }

    companion object {
        const val TAG = "DigitalTestAdapter"
    }

}
