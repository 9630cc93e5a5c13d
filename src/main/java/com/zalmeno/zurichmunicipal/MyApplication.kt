/*
 * Sets up process-wide services at app start: a daily background job, the Realm database and an
 * anonymous Firebase sign-in. onCreate schedules the job only if its id is not already pending,
 * then configures and opens Realm, and only then starts sign-in.
 */
package com.zalmeno.zurichmunicipal

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.zalmeno.zurichmunicipal.databasemanagement.DbMigration
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.services.UpdateOrganisationJobService
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import java.util.concurrent.TimeUnit

class MyApplication : Application() {

    private lateinit var auth: FirebaseAuth
    /**
     * The same id is used both to schedule the job and to detect it, so the two must stay in step.
     */
    private val ONE_DAY_JOB_ID: Int = 8878787

    override fun onCreate() {
        super.onCreate()

        // Skipping an already-pending job avoids rescheduling it on every launch.
        if (!isJobServiceScheduledOrRunning()) {
            setUpOrganisationUpdateJob()
        }

        Realm.init(applicationContext)
        val config = RealmConfiguration.Builder()
            .name("db.realm")
            .migration(DbMigration())
            .schemaVersion(17)
            .build()
        Realm.setDefaultConfiguration(config)
        // Opening once forces any migration to run now; if Realm still reports that a migration is
        // needed, the whole file is deleted and its data lost.
        try {
            Realm.getInstance(config).close()
        } catch (e: RealmMigrationNeededException) {
            Realm.deleteRealm(config)
            //Realm file has been deleted.
        }
        // Reopening after a delete creates a fresh, empty database with the current schema.
        Realm.getInstance(config).close()

        auth = FirebaseAuth.getInstance()

        firebaseLogin()
    }

    private fun firebaseLogin() {
        // Sign-in is only attempted when no user is held, so repeat launches reuse the existing
        // session.
        if (FireStoreManager.user == null) {
            auth.signInAnonymously().addOnCompleteListener {
                if(it.isSuccessful) {
                    FireStoreManager.saveUserToFireStore()
                }
            }
        }
    }


    override fun onTerminate() {
        Realm.getDefaultInstance().close()
        super.onTerminate()
    }

    private fun setUpOrganisationUpdateJob() {

        val componentName = ComponentName(this, UpdateOrganisationJobService::class.java)

        val jobInfo = JobInfo.Builder(ONE_DAY_JOB_ID, componentName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            .setPeriodic(TimeUnit.DAYS.toMillis(1))
            .setPersisted(true)
            .build()

        val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.schedule(jobInfo)
        Log.d("MyJob", "job setup")

    }

    private fun isJobServiceScheduledOrRunning(): Boolean {

        val scheduler = applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Returns true as soon as any pending job carries this id.
        for (jobInfo in scheduler.allPendingJobs) {
            if (jobInfo.id == ONE_DAY_JOB_ID) {
                return true
            }
        }

        return false
    }

}
