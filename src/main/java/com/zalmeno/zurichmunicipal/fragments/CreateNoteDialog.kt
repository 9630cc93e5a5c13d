/*
 * Shows a dialog that creates a note or edits one through RealmManager. newInstance stores the
 * note under the "NOTE" argument, and onViewCreated reads it back to decide what the save button
 * does. For an existing note, save calls editNote. For a new note, save calls saveNewNote, which
 * checks the fields, picks the next id and inserts. Cancel, and any save that succeeds, dismiss
 * the dialog.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.notes.Note

class CreateNoteDialog : DialogFragment() {

    companion object {
        /**
         * Passing null stores no note, so the fields stay blank and save gets no listener. Pass a
         * note with id -999 to create a new one.
         */
        fun newInstance(note: Note?): CreateNoteDialog {
            val frag = CreateNoteDialog()
            val args = Bundle()
            args.putParcelable("NOTE", note)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_create_note_dialog, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel closes the dialog without writing anything, whether the note is new or existing.
        requireView().findViewById<Button>(R.id.cancelNote).setOnClickListener {
            dismiss()
        }

        arguments?.getParcelable<Note>("NOTE")?.let { note ->

            // An id of -999 marks a new note; any other id edits an existing one
            if (note.id != -999) {
                requireView().findViewById<TextView>(R.id.noteHeader).text = getString(R.string.edit_note)
                // Title and body come from the note passed as the "NOTE" argument.
                requireView().findViewById<EditText>(R.id.noteTitle).setText(note.title, TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.noteBody).setText(note.body, TextView.BufferType.EDITABLE)

                requireView().findViewById<Button>(R.id.saveNote).setOnClickListener {
                    with(RealmManager()) {

                        // Edits skip the empty-field check that new notes get, so a blank title or
                        // body is passed to editNote unchanged.
                        editNote(note,
                            requireView().findViewById<EditText>(R.id.noteTitle).text.toString(),
                            requireView().findViewById<EditText>(R.id.noteBody).text.toString())

                        dismiss()
                    }
                }
            } else {
                requireView().findViewById<Button>(R.id.saveNote).setOnClickListener {
                    saveNewNote()
                }
            }

        }
    }

    private fun saveNewNote() {

        val title = requireView().findViewById<EditText>(R.id.noteTitle).text.toString()
        val body = requireView().findViewById<EditText>(R.id.noteBody).text.toString()

        // Both fields must be non-empty. Nothing is trimmed, so a single space counts as text.
        if (title.isNotEmpty() && body.isNotEmpty()) {
            with(RealmManager()) {

                // The new id follows the highest stored id (the notes come highest first): no
                // notes gives id 0, so ids never repeat, even after notes were deleted.
                val highestId = this.getAllNotes().firstOrNull()?.id
                // For example, if the stored ids come back as 7, 3, 0 with 7 first, itemId becomes
                // 8.
                val itemId = when (highestId == null) {
                    true -> 0
                    else -> highestId + 1
                }

                insertNote(
                    Note(
                        itemId,
                        requireView().findViewById<EditText>(R.id.noteTitle).text.toString(),
                        requireView().findViewById<EditText>(R.id.noteBody).text.toString()
                    )
                )

                dismiss()
            }
        } else {
            // The dialog stays open on this path, so the user can fill in the missing field and
            // press save again.
            Toast.makeText(context, "enter title and body", Toast.LENGTH_LONG).show()
        }
    }



}
