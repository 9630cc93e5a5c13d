/*
 * Shows saved notes from live Realm results, each row with a title, a body and buttons to delete
 * or edit the note. Deleting goes through a RealmManager instance that the adapter creates for
 * itself, while editing opens a CreateNoteDialog on the supplied FragmentManager.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.CreateNoteDialog
import com.zalmeno.zurichmunicipal.models.notes.Note

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class NotesAdapter(
    private var notes: RealmResults<Note>,
    private val fm: FragmentManager
) : RealmRecyclerViewAdapter<Note, NotesAdapter.NotesViewHolder>(notes, true) {

    private val db = RealmManager()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesViewHolder {
        return NotesViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.note_item, parent, false)
        )
    }

    class NotesViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: NotesViewHolder, position: Int) {
        val note = notes[position]
        // The note may be null here, and null-safe access then leaves both text views empty
        // instead of failing.
        holder.view.findViewById<TextView>(R.id.savedNoteTitle).text = note?.title
        holder.view.findViewById<TextView>(R.id.savedNoteBody).text = note?.body

        holder.itemView.findViewById<ImageView>(R.id.deleteNote).setOnClickListener {
            // The click handler captures the note bound at this time, so a recycled holder gets a
            // fresh listener each time it is bound.
            db.deleteNote(note)
            notifyDataSetChanged()
        }

        holder.itemView.findViewById<ImageView>(R.id.editNote).setOnClickListener {
            // The dialog receives the note to edit and is shown under the tag "dialog".
            CreateNoteDialog.newInstance(note)
                .show(fm, "dialog")

            Log.d("NotesAdapter", note?.id.toString())
        }
    }

}
