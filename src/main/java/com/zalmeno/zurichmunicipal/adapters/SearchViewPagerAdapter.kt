/*
 * Supplies a two-page pager in which position 0 is course content search and any other position is
 * video search. The tab titles use the same position test.
 */
package com.zalmeno.zurichmunicipal.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zalmeno.zurichmunicipal.fragments.SearchCoursesFragment
import com.zalmeno.zurichmunicipal.fragments.SearchVideosFragment

class SearchViewPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> SearchCoursesFragment()
            else -> SearchVideosFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position) {
            0 -> "Course Content"
            else -> "Videos"
        }
    }

    /**
     * Fixed at two, to match the two cases in getItem and getPageTitle.
     */
    override fun getCount(): Int = 2

}
