/*
 * Shows a digital test as a list of header rows, true/false questions, four-option multiple-choice
 * questions and submit rows. getItemViewType picks a layout from each item's runtime type and
 * whether it has options, and onCreateViewHolder inflates it. onBindViewHolder then fills in the
 * text and restores earlier answers from the item's selectedAnswer or optionSelected. Each view
 * holder sends clicks to the three callback properties, which write nothing back, so the host must
 * update the items and rebind for a choice to stay visible.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalCertificate
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestHeader
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestQuestionBaseItem
import lib.kingja.switchbutton.SwitchMultiButton

class DigitalTestMultipleChoiceAdapter(private val questions: List<DigitalTestQuestionBaseItem>) :
    RecyclerView.Adapter<DigitalTestMultipleChoiceAdapter.DigitalTestMultipleChoiceViewHolder>() {

    /**
     * View type codes produced by getItemViewType and matched in onCreateViewHolder; any code
     * other than 0, 1 or 2 gets the multiple-choice layout.
     */
    private val testHeader = 0
    private val submitItem = 1
    private val trueFalseQuestion = 2
    private val multipleChoiceQuestion = 3

    /**
     * Receives "true" for tab 0 and "false" for tab 1, the same strings onBindViewHolder compares
     * selectedAnswer against.
     */
    var onTrueFalseClicked: ((question: DigitalTestQuestionBaseItem, trueFalse: String) -> Unit)? = null

    /**
     * Gets the whole list together with the item in the row whose button was clicked.
     */
    var onSubmitClicked: ((questions: List<DigitalTestQuestionBaseItem>, question: DigitalTestQuestionBaseItem) -> Unit)? = null

    /**
     * The Pair holds the option text and the clicked RadioButton's view id; restoreChecks later
     * passes optionSelected's second value to RadioGroup.check, so that id must be what gets
     * stored there.
     */
    var onMultiOptionClicked: ((question: DigitalCertificate, option: Pair<String?, Int>, answer: String?) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitalTestMultipleChoiceViewHolder {
        return if (viewType == testHeader) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.digital_test_header_item, parent, false)
            DigitalTestMultipleChoiceViewHolder(view)
        } else if (viewType == submitItem) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.digital_test_submit, parent, false)
            DigitalTestMultipleChoiceViewHolder(view)
        } else if (viewType == trueFalseQuestion) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.digital_test_item, parent, false)
            DigitalTestMultipleChoiceViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.digital_test_multiple_choice_item, parent, false)
            DigitalTestMultipleChoiceViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    /**
     * Only DigitalCertificate items are bound; header and submit rows show their inflated layout
     * unchanged.
     */
    override fun onBindViewHolder(holder: DigitalTestMultipleChoiceViewHolder, position: Int) {
        val question = questions[position]
        if (question is DigitalCertificate) {
            if (!question.options.isNullOrEmpty()) {
                setUpRadioView(holder.itemView, question)
                restoreChecks(question, holder.itemView)
            } else {
                holder.itemView.findViewById<TextView>(R.id.digitalQuestionTitle).text = question.questionText
            }
            // Holders are recycled, so an unanswered item must clear the switch or it would keep
            // the previous row's tab; the safe call does nothing where the layout has no such
            // view.
            if (question.selectedAnswer == null) {
                holder.itemView.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.clearSelection()
            } else {
                // Any value other than "true" or "false" leaves the switch as it was.
                when (question.selectedAnswer) {
                    "true" -> {
                        holder.itemView.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setSelectedTab(0)
                    }
                    "false" -> {
                        holder.itemView.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setSelectedTab(1)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A DigitalCertificate with null or empty options gives 2 (true/false) and one with
        // options gives 3; this matches the check in onBindViewHolder, so binding always fits the
        // inflated layout.
        return when (val question = questions[position]) {
            is DigitalTestHeader -> {
                testHeader
            }
            else -> {
                if (question is DigitalCertificate) {
                    if (!question.options.isNullOrEmpty()) {
                        multipleChoiceQuestion
                    } else {
                        trueFalseQuestion
                    }
                } else {
                    submitItem
                }
            }
        }
    }

    inner class DigitalTestMultipleChoiceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set once per holder and read adapterPosition at click time, so a recycled
         * holder acts on its current row; the safe calls wire only controls present in this
         * layout.
         */
        init {
            itemView.findViewById<Button>(R.id.button)?.setOnClickListener {
                onSubmitClicked?.invoke(questions, questions[adapterPosition])
            }
            itemView.findViewById<RadioButton>(R.id.optionOne)?.setOnClickListener {
                // Assumes this row is a multiple-choice item with at least four options, as
                // optionOne exists only in that layout's binding path.
                val question = questions[adapterPosition] as DigitalCertificate
                onMultiOptionClicked?.invoke(question, Pair(question.options!![0], view.findViewById<RadioGroup>(R.id.testRadioGroup).findViewById<RadioButton>(R.id.optionOne).id), question.answer)
            }
            itemView.findViewById<RadioButton>(R.id.optionTwo)?.setOnClickListener {
                val question = questions[adapterPosition] as DigitalCertificate
                onMultiOptionClicked?.invoke(question, Pair(question.options!![1], view.findViewById<RadioGroup>(R.id.testRadioGroup).findViewById<RadioButton>(R.id.optionTwo).id), question.answer)
            }
            itemView.findViewById<RadioButton>(R.id.optionThree)?.setOnClickListener {
                val question = questions[adapterPosition] as DigitalCertificate
                onMultiOptionClicked?.invoke(question, Pair(question.options!![2], view.findViewById<RadioGroup>(R.id.testRadioGroup).findViewById<RadioButton>(R.id.optionThree).id), question.answer)
            }
            itemView.findViewById<RadioButton>(R.id.optionFour)?.setOnClickListener {
                val question = questions[adapterPosition] as DigitalCertificate
                onMultiOptionClicked?.invoke(question, Pair(question.options!![3], view.findViewById<RadioGroup>(R.id.testRadioGroup).findViewById<RadioButton>(R.id.optionFour).id), question.answer)
            }
            // The name argument is unused; only switch positions 0 and 1 are forwarded.
            itemView.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer)?.setOnSwitchListener { position, name ->
                when (position) {
                    0 -> {
                        onTrueFalseClicked?.invoke(questions[adapterPosition], "true")
                    }
                    1 -> {
                        onTrueFalseClicked?.invoke(questions[adapterPosition], "false")
                    }
                }
            }

        }
    }

    /**
     * Requires options to hold at least four entries, one for each radio button, in order.
     */
    private fun setUpRadioView(view: View, item: DigitalCertificate) {
        view.findViewById<TextView>(R.id.title).text = item.questionText
        view.findViewById<RadioButton>(R.id.optionOne).text = item.options!![0]
        view.findViewById<RadioButton>(R.id.optionTwo).text = item.options[1]
        view.findViewById<RadioButton>(R.id.optionThree).text = item.options[2]
        view.findViewById<RadioButton>(R.id.optionFour).text = item.options[3]
    }

    /**
     * Clearing when nothing is selected stops a recycled RadioGroup from showing another row's
     * check.
     */
    private fun restoreChecks(item: DigitalCertificate, view: View) {
        if (item.optionSelected != null) {
            val id = item.optionSelected?.second
            Log.d("checker", id.toString())
            // A null id leaves the group as it is.
            id?.let { view.findViewById<RadioGroup>(R.id.testRadioGroup).check(it) }
        } else {
            view.findViewById<RadioGroup>(R.id.testRadioGroup).clearCheck()
        }
    }
}
