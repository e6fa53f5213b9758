/*
 * Feeds a one-page ViewPager a single AppsFragment titled "Apps" and keeps a reference to the
 * shown fragment for getCurrentFragment. getItem creates a new fragment whenever the
 * FragmentPagerAdapter needs one. setPrimaryItem then replaces currentFragment with the instance
 * actually displayed.
 */
package com.app.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lambda.app_sharer.apps.AppsFragment;

public class AppsPagerAdapter extends FragmentPagerAdapter   {

    Fragment currentFragment;
    public AppsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
       
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position, so it is not a per-display hook.
        currentFragment = new AppsFragment();
        
       return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The shown page, also when a recreation restores it without calling getItem.
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
    	return currentFragment;
    }
    
    @Override
    public int getCount() {
    	
       
       return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        
        return "Apps";
    }


    
}
