/*
 * Sets up the toolbar and a ViewPager of app pages, then shows the cross-promotion on every
 * creation. Back and the menu key go to whichever page is currently shown. That page is found as a
 * fragment and reached through the SearchListener interface. A RESULT_OK for request 100 finishes
 * the activity.
 */
package com.lambda.app_sharer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.app.pager.AppsPagerAdapter;
import com.lambda.LambdaFactory;
import com.lambda.app_sharer.R;
import com.lambda.app_sharer.listeners.SearchListener;

public class MainActivity extends FragmentActivity {

    /**
     * While true, the share buttons get their spotlight tour.
     */
    public boolean spotlightEnabled = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActionBar((Toolbar) findViewById(R.id.main_activity_toolBar));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new AppsPagerAdapter(getSupportFragmentManager()));
        // This runs on every creation, recreation included.
        LambdaFactory.createCrossPromotion(this).showPromotion(this);
    }

    private SearchListener currentPage() {
        // Found by the tag the pager adapter gives its page, which a recreation restores without
        // a new getItem().
        return (SearchListener) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + ((ViewPager) findViewById(R.id.pager)).getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // super is never called, so every back press goes to the page. What back does, including
        // when to leave the app, is up to the page.
        currentPage().handleBackPress();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Only the menu key is forwarded. The page's return value tells the system whether the
            // key was consumed.
            return currentPage().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the exit dialog; its yes ends the app.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
