/*
 * Hands ViewPager2 a list of ready-made fragment instances instead of building one per position.
 * addAll replaces the whole list. It first removes the old fragments from the host's child
 * fragment manager, committing each removal at once, then stores the new list and notifies the
 * pager.
 */
package com.drarerix.numb.mythic.token_bag.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    private var fm: Fragment
): FragmentStateAdapter(fm) {

    private var mLs = mutableListOf<Fragment>()

    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        // iterate over a copy, the list is modified inside the loop
        mLs.toList().forEach {
            mLs.remove(it)
            removeFragmentInternal(it)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(it: Fragment) {
        fm.childFragmentManager.beginTransaction().let { transaction ->
            transaction.remove(it)
            transaction.commitNow()
        }
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance as is, so the same object is reused for its position.
        return mLs[position]
    }

    override fun getItemCount(): Int {
        return mLs.size
    }

}
