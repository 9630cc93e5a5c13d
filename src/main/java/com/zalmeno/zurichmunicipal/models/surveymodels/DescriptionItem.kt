/*
 * Groupie list row that shows a survey's description and its image. bind puts the description text
 * in first, then passes the row's context, resources and ImageView to loadSurveyImage.
 * loadSurveyImage asks Glide to load the surveyImage string into the view. While the load runs, a
 * spinning progress drawable fills the view, and a drawable looked up by name is set as the error
 * image.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import android.content.Context
import android.content.res.Resources
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmeno.zurichmunicipal.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class DescriptionItem(
    private val description: String,
    private val surveyImage: String
) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.surveyDescription).apply {
            // Html.fromHtml renders the description's markup, so tags in it display as formatting
            // rather than raw text.
            text = Html.fromHtml(description)
        }

         viewHolder.itemView.run {
            val resources  = context.resources

            val surveyImageView = findViewById<ImageView>(R.id.surveyImage)
            loadSurveyImage(context,resources, surveyImageView)
        }
    }


    private fun loadSurveyImage(context: Context, resources: Resources, imageView: ImageView) {
        // start() is needed for the placeholder to animate; without it the progress ring would be
        // drawn standing still.
        val circularProgressDrawable = CircularProgressDrawable(context).apply {
            strokeWidth = 5f
            centerRadius = 30f
            start()
        }

        // The drawable is looked up by name at runtime, so this compiles even if no such drawable
        // exists; in that case getIdentifier returns 0.
        val drawableRes = resources.getIdentifier("footprint", "drawable", context.packageName)

        Glide.with(context)
            .load(surveyImage)
            .apply(
                RequestOptions().placeholder(circularProgressDrawable)
                .error(drawableRes))
            .into(imageView)
    }

    override fun getLayout() = R.layout.survey_description
}
