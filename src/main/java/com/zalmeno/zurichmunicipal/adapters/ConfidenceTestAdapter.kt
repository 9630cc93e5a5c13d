/*
 * Pages through true/false confidence-test questions in a ViewPager, and inflates a new page view
 * for every instantiateItem call. Each page shows the question text, a two-option switch and a
 * looping Lottie animation. When the user makes a choice, it is compared with the question's
 * answer: a match keeps the card green and plays the wink animation, and a mismatch turns the card
 * red and plays the shock animation. In both cases the explanation replaces the question text. The
 * page view itself is the key object, which destroyItem removes and isViewFromObject matches by
 * equality.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.questionmodels.ConfidenceTest
import lib.kingja.switchbutton.SwitchMultiButton

class ConfidenceTestAdapter(private val questions : List<ConfidenceTest>, private val context : Context?) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, @SuppressLint("RecyclerView") position: Int): Any {

        // The view is inflated without a parent and then added to the container by hand on the
        // next lines.
        val confidenceTestLayout = LayoutInflater.from(context).inflate(R.layout.confidencetest_question_item, null)
        playAnimation(confidenceTestLayout, "emoji_question.json")
        container.addView(confidenceTestLayout, 0)

        confidenceTestLayout.tag = position

        //Clear previous selection
        val answerButton = confidenceTestLayout.findViewById<SwitchMultiButton>(R.id.digitalTestAnswerButton)
        // This starts the switch with no option chosen, so no answer appears preselected on a
        // freshly built page.
        answerButton.clearSelection()

        //Set question title
        val confidenceTestQuestionTitle = confidenceTestLayout.findViewById<TextView>(R.id.confidenceTestQuestionTitle)
        confidenceTestQuestionTitle.text = questions[position].questionText

        // The listener below captures this value and overwrites it with the latest choice.
        var userAnswer = false

        confidenceTestLayout.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.parseColor("#4CAF50"))

        // Switch index 0 means true and any other index means false. For example, with answer
        // false, choosing index 1 gives userAnswer false, which matches and leads to the wink
        // branch. The switch is disabled on the first choice.
        confidenceTestLayout.findViewById<SwitchMultiButton>(R.id.digitalTestAnswerButton).setOnSwitchListener(object : SwitchMultiButton.OnSwitchListener{
            override fun onSwitch(index: Int, tabText: String?) {
                answerButton.isEnabled = false
                userAnswer = (index == 0)
                // The card is reset to green first, so only the mismatch branch below leaves it
                // red.
                confidenceTestLayout.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.parseColor("#4CAF50"))
                if (userAnswer == questions[position].answer) {
                    playAnimation(confidenceTestLayout, "emoji_wink.json")
                    // The explanation reuses the question title TextView, so the question text is
                    // replaced rather than shown beside it.
                    val explanationText = confidenceTestLayout.findViewById<TextView>(R.id.confidenceTestQuestionTitle)
                    explanationText.text = questions[position].explanationText
                    explanationText.setTextColor(Color.parseColor("#FFFFFF"))
                    explanationText.visibility = View.VISIBLE
                }
                // This condition is the exact opposite of the one above, so exactly one of the two
                // branches runs for each choice.
                if (userAnswer != questions[position].answer) {
                    confidenceTestLayout.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.parseColor("#F44336"))
                    // The animation view itself is passed here. playAnimation's findViewById on it
                    // returns that same view, because View.findViewById matches the view's own id.
                    playAnimation(confidenceTestLayout.findViewById<LottieAnimationView>(R.id.answerAnimation), "emoji_shock.json")
                    val explanationText = confidenceTestLayout.findViewById<TextView>(R.id.confidenceTestQuestionTitle)
                    explanationText.text = questions[position].explanationText
                    explanationText.setTextColor(Color.parseColor("#FFFFFF"))
                    explanationText.visibility = View.VISIBLE
                }
            }

        })

        confidenceTestLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Tapping the page body only logs the correct answer for that question.
                Log.d("ConfidenceTestAdapter", questions[position].answer.toString())
            }

        })

        return confidenceTestLayout
    }

    override fun getItemPosition(`object`: Any): Int {
        // on each notify we will reload all the items
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // object is the view that instantiateItem returned for this page.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return questions.size
    }

    /**
     * Loops the animation forever, until another file replaces it.
     */
    private fun playAnimation(confidenceTestLayout: View, animationFile : String) {
        confidenceTestLayout.findViewById<LottieAnimationView>(R.id.answerAnimation).setAnimation(animationFile)
        confidenceTestLayout.findViewById<LottieAnimationView>(R.id.answerAnimation).playAnimation()
        confidenceTestLayout.findViewById<LottieAnimationView>(R.id.answerAnimation).repeatCount = LottieDrawable.INFINITE
    }
}
