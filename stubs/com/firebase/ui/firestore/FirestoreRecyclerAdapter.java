// Stand-in for FirebaseUI's FirestoreRecyclerAdapter (needs Firestore, not served): shows a query, re-read on every change.
package com.firebase.ui.firestore;

import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.ListenerRegistration;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> mOptions;
    private ListenerRegistration mRegistration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) { mOptions = options; }

    public void startListening() {
        // Unlike FirebaseUI, errors reach no onError here, and snapshot is then null.
        mRegistration = mOptions.query.addSnapshotListener((snapshot, error) -> {
            List<T> items = mOptions.getSnapshots();
            items.clear();
            items.addAll(snapshot.toObjects(mOptions.modelClass));
            notifyDataSetChanged();
            onDataChanged();
        });
    }

    /** No more changes reach the adapter until it listens again. */
    public void stopListening() {
        if (mRegistration != null) mRegistration.remove();
        mRegistration = null;
    }

    @Override
    public int getItemCount() { return mOptions.getSnapshots().size(); }

    @Override
    public void onBindViewHolder(VH holder, int position) { onBindViewHolder(holder, position, mOptions.getSnapshots().get(position)); }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    /** Called after each new set of results. */
    public void onDataChanged() {}
}
