// Stands in for Realm's android-adapters (io.realm): that library is not served and Realm cannot run on this JVM.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/** With autoUpdate, the adapter is told to redraw after every transaction committed on its store. */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final RealmResults<T> data;

    public RealmRecyclerViewAdapter(RealmResults<T> data, boolean autoUpdate) {
        this.data = data;
        if (autoUpdate) data.query.store.adapters.add(new WeakReference<>(this));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
