/*
 * Lists the notes stored in Realm and lets the user add one. onCreate loads all notes, hands the
 * live query results to NotesAdapter together with the fragment manager, records an analytics
 * event, and wires the add button to open CreateNoteDialog with a blank note.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.NotesAdapter
import com.zalmeno.zurichmunicipal.analytics.EventLogger
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.CreateNoteDialog
import com.zalmeno.zurichmunicipal.models.notes.Note

import io.realm.RealmResults

class NotesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)

        val realmManager = RealmManager()
        val notes = realmManager.getAllNotes()

        setUpNotesRecycler(notes)

        val eventLogger = EventLogger(this)
        val params = Bundle()
        // Logged on each onCreate, with an empty parameter bundle.
        eventLogger.logEvent("notesOpened", params)

        val addNoteFab = findViewById<FloatingActionButton>(R.id.addNoteFab)
        addNoteFab.setOnClickListener {
            CreateNoteDialog.newInstance(Note(-999, "", "")).show(supportFragmentManager, "dialog")
        }
    }

    /**
     * The Realm results are used directly as the adapter's data, and LinearLayoutManager built
     * from a context lays the items out vertically.
     */
    private fun setUpNotesRecycler(notes: RealmResults<Note>) {
        val layoutManager = LinearLayoutManager(this)
        val notesAdapter = NotesAdapter(notes, supportFragmentManager)
        // The ?. calls mean setup is skipped without an error if the layout has no notesRecycler
        // view.
        findViewById<RecyclerView>(R.id.notesRecycler)?.adapter = notesAdapter
        findViewById<RecyclerView>(R.id.notesRecycler)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.notesRecycler)?.adapter?.notifyDataSetChanged()
    }
}
