package com.zalmeno.zurichmunicipal.recyclerviewutilities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls func once when a downward scroll brings the list within visibleThreshold rows of its end,
 * and again only after the list has grown, so one page is asked for at a time.
 */
class InfiniteScrollListener(
    private val func: () -> Unit,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    /**
     * With 20 rows and a threshold of 2, a last visible position of 18 triggers loading, since 18
     * + 2 >= 20.
     */
    private val visibleThreshold = 2
    private var loading = false
    private var previousTotal = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Upward or purely horizontal scrolls never trigger loading.
        if (dy <= 0) return

        val totalItemCount = layoutManager.itemCount
        // loading clears only when the list has grown. A page that adds no rows leaves it set, so
        // func is not called again.
        if (loading && totalItemCount > previousTotal) {
            loading = false
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            previousTotal = totalItemCount
            loading = true
            func()
        }
    }
}
