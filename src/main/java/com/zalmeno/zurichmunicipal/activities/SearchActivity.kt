/*
 * Shows the search pages in a ViewPager with tabs above it. The adapter is set first because
 * setupWithViewPager builds one tab for each adapter page, labels it with that page's title, and
 * follows later changes to the adapter.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.SearchViewPagerAdapter

class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val viewPagerAdapter = SearchViewPagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.searchViewPager)
        viewPager.adapter = viewPagerAdapter

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.searchViewPager))

    }
}
