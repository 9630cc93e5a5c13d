/*
 * Shows role-specific prompt dialogs for a given section and page. initPrompts parses a bundled
 * JSON resource on a background coroutine and saves it through RealmManager; showPrompt later
 * reads the saved prompts once, lazily, filters them by role and decides whether to show a dialog.
 * Showing depends on the hour of day and on a per-prompt counter.
 */
package com.zalmeno.zurichmunicipal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.prompts.PromptList
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PromptController(val context: Context?, val activity: Activity) {

    private val realmManager: RealmManager? by lazy {
        RealmManager()
    }
    private val promptList by lazy {
        realmManager?.getPrompts()
    }


    fun initPrompts(resources: Resources) {
        // Parsing and saving run on Dispatchers.Default to keep the caller's thread free.
        CoroutineScope(Dispatchers.Default).launch {
            val prompts = getPrompts(resources)
            // Nothing is saved when the parsed JSON has no prompts list.
            prompts.prompts?.let {
                RealmManager().savePrompts(prompts)
            }
        }
    }

    private fun getPrompts(resources: Resources): PromptList {
        val rawFile = JsonUtil.getRawResourceByName("prompts", resources, context)
        val jsonTxt = JsonUtil.jsonFileToString(resources.openRawResource(rawFile))
        return Gson().fromJson(jsonTxt, PromptList::class.java)
    }

    fun showPrompt(sectionName: String?, pageName: String?, role: String){
        var prompts = promptList?.prompts?.filter{ it.role == role}
        val hourCheck = checkTime()

        if(prompts != null && prompts.isNotEmpty()) {
            // Between 00:00 and 03:59 the first matching prompt is shown at once and the method
            // returns. At other hours every matching prompt has its count updated and is shown
            // only when the count is then even.
            prompts.forEach { promptItem ->
                if(promptItem.section == sectionName && promptItem.page == pageName && hourCheck) {
                    createPrompt(promptItem.message, promptItem.link)
                    // This returns from showPrompt itself, because forEach is inline.
                    return
                }
                if(promptItem.section == sectionName && promptItem.page == pageName) {
                    realmManager?.updatePromptCount(promptItem)
                    if(promptItem.count % 2 == 0) {
                        createPrompt(promptItem.message, promptItem.link)
                    }
                }
            }
        }
    }

    private fun createPrompt(message: String?, link: String?) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("Find out more") { _, _ -> launchPromptIntent(link) }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun launchPromptIntent(url: String?) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // If context is null, no activity is started.
        context?.startActivity(intent)
    }


    private fun checkTime() : Boolean {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // True for hours 0 to 3 inclusive: 03:59 gives 3 and passes, 04:00 gives 4 and fails.
        return (hour >= 0 && 3 >= hour)
    }

}
