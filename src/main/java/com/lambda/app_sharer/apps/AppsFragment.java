/*
 * Shows the device's installed apps as a searchable, sortable checklist and shares the checked
 * ones through a floating menu, either as APK files, as text, or as APKs with data. AppLoadTask
 * replaces allApps on a background thread, then filterApps rebuilds displayedApps from it using
 * the current query and the saved sort order, and AppListAdapter renders displayedApps. Checkbox
 * listeners keep selectedApps in step with the rows, and that list drives the toolbar title, the
 * share menu and what shareApps sends. An overlay toolbar menu offers sorting, select-all, a
 * system-app toggle and settings, with choices persisted in default SharedPreferences.
 * handleBackPress unwinds these states one at a time, so the host must route back presses to it.
 */
package com.lambda.app_sharer.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.errors.logging.ErrorLogger;
import com.app.dialog.BuilderDialogFragment;
import com.app.dialog.ChoiceDialogBuilder;
import com.app.fonts.SpannableBuilder;
import com.d.a.a.d;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lambda.CrossPromotionManager;
import com.lambda.ExitDialog;
import com.lambda.InterstitialAdManager;
import com.lambda.LambdaApp;
import com.lambda.LambdaFactory;
import com.lambda.app_sharer.AppComparator;
import com.lambda.app_sharer.AppSharer;
import com.lambda.app_sharer.InstalledAppLoader;
import com.lambda.app_sharer.R;
import com.lambda.app_sharer.SectionedAdapter;
import com.lambda.app_sharer.ShareItem;
import com.lambda.app_sharer.SortOrder;
import com.lambda.app_sharer.SpannedStrings;
import com.lambda.app_sharer.activities.HelpActivity;
import com.lambda.app_sharer.activities.MainActivity;
import com.lambda.app_sharer.activities.SettingsActivity;
import com.lambda.app_sharer.listeners.SearchListener;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppsFragment extends Fragment implements SearchListener {

    /**
     * Filtered and sorted subset of allApps that the adapter renders; it is cleared and refilled
     * in place, never replaced, so the adapter always reads the same list object.
     */
    public List<ShareItem> displayedApps;
    SearchView searchView;
    Toolbar toolbar;
    FloatingActionButton shareButton;
    FloatingActionButton shareLinkButton;
    FloatingActionButton shareExtensionButton;
    View overflowMenuView;
    FrameLayout rootLayout;
    com.e.a.a.a toolbarMenu;
    private InstalledAppLoader appLoader;
    private AppSharer shareHelper;
    private AppListAdapter listAdapter;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private CrossPromotionManager lambdaHelper;
    private FloatingActionMenu shareMenu;
    private boolean showSystemApps;
    /**
     * Request code checked in onActivityResult; a result carrying it makes the fragment reload the
     * app list.
     */
    private final int cancelRequestCode = 1;
    /**
     * Preference key for an int from 0 to 5 that applySortOrder maps to a SortOrder; sortApps only
     * ever writes 0 to 3.
     */
    private final String sortPrefKey = "sortPref_apps";
    /**
     * Set only by the no-expansion branch of the share menu click handler; once true, later clicks
     * with expansion files take the short single-spotlight branch.
     */
    boolean spotlightShown = false;
    /**
     * Set and cleared by the toolbar menu callbacks; handleBackPress checks it before anything
     * else.
     */
    boolean menuOpen = false;
    /**
     * Most recently started load, kept so loadApps can cancel it if it has not finished when a new
     * load begins.
     */
    private AppLoadTask loadTask = null;
    /**
     * Last query applied by filterApps; the empty string means every app in allApps is shown.
     */
    private String searchQuery = "";
    private boolean allSelected = false;
    /**
     * Full result of the last load; applyAppList assigns a new list here from the background
     * thread.
     */
    private List<ShareItem> allApps;
    /**
     * Items whose checkbox is ticked, maintained by the row checkbox listener; loads, deselectAll
     * and handleBackPress clear it.
     */
    private List<ShareItem> selectedApps;

    public AppsFragment() {
        // All three lists start empty, so the size check in onViewCreated triggers the first load.
        this.allApps = new ArrayList<ShareItem>();
        this.displayedApps = new ArrayList<ShareItem>();
        this.selectedApps = new ArrayList<ShareItem>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search view is never created.
        this.setHasOptionsMenu(true);
        this.lambdaHelper = LambdaFactory.createCrossPromotion(this.getActivity().getApplicationContext());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Kept in a field so onResume can detect a change made while the fragment was paused and
        // reload.
        this.showSystemApps = prefs.getBoolean("showSystemApps", false);
        this.shareMenu = (FloatingActionMenu) this.getView().findViewById(R.id.button_share);
        this.shareMenu.g(false);
        this.shareMenu.setClosedOnTouchOutside(true);
        // The menu's own button listener is captured before it is replaced, so every branch below
        // can still run the default behaviour by calling it.
        final View.OnClickListener onClickListener = this.shareMenu.getFloatingButtonClickListener();
        this.shareMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Three cases by whether shareHelper.hasObbFiles reports true for the current
                // selection: true and no tour yet runs the full chain, false hides the expansion
                // button and runs the shorter chain, true after a tour only highlights the
                // expansion button.
                if (shareHelper.hasObbFiles(selectedApps) && !spotlightShown) {
                    onClickListener.onClick(v);
                    shareExtensionButton.setVisibility(View.VISIBLE);
                    // Each spotlight's listener posts the next one 500 ms after the user taps,
                    // giving the chain share button, then expansion button, then link button.
                    showSpotlight(shareButton, "2", getString(R.string.share_app_spotlight_header), getString(R.string.share_app_spotlight_desc),
                            new SpotlightListener() {
                                @Override
                                public void onUserClicked(final String id) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            showSpotlight(shareExtensionButton, "555", getString(R.string.share_expansion_spotlight_header),
                                                    getString(R.string.share_expansion_spotlight_desc),
                                                    new SpotlightListener() {
                                                        @Override
                                                        public void onUserClicked(final String id) {
                                                            new Handler().postDelayed(new Runnable() {
                                                                public void run() {
                                                                    showSpotlight(shareLinkButton, "1212", getString(R.string.share_link_spotlight_header),
                                                                            getString(R.string.share_link_spotlight_desc), null);
                                                                }
                                                            }, 500);
                                                        }
                                                    });
                                        }
                                    }, 500);
                                }
                            });
                } else if (!shareHelper.hasObbFiles(selectedApps)) {
                    // The expansion-data option is hidden when the selection has no expansion
                    // files, so only APK and link sharing are offered.
                    shareExtensionButton.setVisibility(View.GONE);
                    onClickListener.onClick(v);
                    showSpotlight(shareButton, "2", getString(R.string.share_app_spotlight_header), getString(R.string.share_app_spotlight_desc),
                            new SpotlightListener() {
                                @Override
                                public void onUserClicked(final String id) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            showSpotlight(shareLinkButton, "1212", getString(R.string.share_link_spotlight_header),
                                                    getString(R.string.share_link_spotlight_desc), null);
                                        }
                                    }, 500);
                                }
                            });
                    // Only this branch marks the tour as shown.
                    spotlightShown = true;
                } else if (shareHelper.hasObbFiles(selectedApps) && spotlightShown) {
                    // The tour was already shown, so only the expansion button, which was hidden
                    // before, gets its own spotlight.
                    shareExtensionButton.setVisibility(View.VISIBLE);
                    onClickListener.onClick(v);
                    showSpotlight(shareExtensionButton, "789456", getString(R.string.share_expansion_spotlight_header),
                            getString(R.string.share_expansion_spotlight_desc), null);
                }
            }
        });

        toolbar = (Toolbar) getActivity().findViewById(R.id.main_activity_toolBar);
        toolbar.setTitle(R.string.app_name);
        this.shareButton = (FloatingActionButton) view.findViewById(R.id.sharebutton);
        this.shareLinkButton = (FloatingActionButton) view.findViewById(R.id.sharelink);
        this.shareExtensionButton = (FloatingActionButton) view.findViewById(R.id.shareWithExtension);

        this.listAdapter = new AppListAdapter();
        this.setupListView();
        // The ListView keeps only the last item click listener, so this one replaces the adapter
        // listener set in setupListView.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                InterstitialAdManager.showIfReady();
                ShareItem clickedItem = displayedApps.get(position);
                // setChecked fires the checkbox listener bound in getSectionItemView when the
                // state changes, and that listener updates selectedApps, the title and the share
                // menu.
                clickedItem.setSelected(!clickedItem.isSelected());
                ((CheckBox) view.findViewById(R.id.checkBox1)).setChecked(clickedItem.isSelected());
            }
        });

        // The click listeners above read shareHelper only when clicked, so creating it after them
        // is enough.
        this.appLoader = new InstalledAppLoader(this.getActivity());
        this.shareHelper = new AppSharer(this.getActivity());

        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null item makes shareApps send the whole selection; updateTitle runs
                // afterwards because shareApps clears the selection.
                shareApps(null, AppSharer.MODE_APKS);
                updateTitle();
            }
        });
        this.shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareApps(null, AppSharer.MODE_TEXT);
                updateTitle();
            }
        });
        this.shareExtensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareApps(null, AppSharer.MODE_APKS_WITH_DATA);
                updateTitle();
            }
        });
        final LinearLayout thumbnailSpace = new LinearLayout(getActivity());
        thumbnailSpace.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200);
        thumbnailSpace.setLayoutParams(params);
        this.setupToolbarMenu();
        this.setupRefresh();
        // A recreated view whose fields still hold a loaded list skips the reload.
        if (this.displayedApps == null || this.displayedApps.size() == 0) {
            this.reloadApps();
        }
        // Needs shareMenu, which is looked up at the start of this method.
        setupIconAnimation();
    }

    /**
     * Inflates the overlay menu into the activity's root FrameLayout and wires its four rows; it
     * needs toolbar already set, because the builder chain receives it.
     */
    public void setupToolbarMenu() {
        this.rootLayout = (FrameLayout) getActivity().findViewById(R.id.root);
        this.overflowMenuView = getActivity().findViewById(R.id.overflow_menu);

        final View toolbarMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_menu, null);
        this.rootLayout.addView(toolbarMenuView);

        this.toolbarMenu = new com.e.a.a.a.a_2(toolbarMenuView, toolbarMenuView.findViewById(R.id.close_toolbar_menu), this.overflowMenuView)
                .a(150L).a(this.toolbar).a(true)
                .a(new com.e.a.b.a() {
                    @Override
                    public void a() {
                        // This callback marks the menu open, hides the soft keyboard for whatever
                        // view has focus, and disables the list so taps cannot reach the rows
                        // beneath the overlay.
                        menuOpen = true;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focusedView = getActivity().getCurrentFocus();
                        if (focusedView != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }
                        getListView().setEnabled(false);
                    }

                    @Override
                    public void b() {
                        // Reverses the other callback: clears menuOpen and re-enables the list.
                        menuOpen = false;
                        getListView().setEnabled(true);
                    }
                }).a();

        View sortGroup = toolbarMenuView.findViewById(R.id.sort_group);
        sortGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row follows the same order: maybe show an interstitial, call
                // toolbarMenu.b(), then run its own action.
                InterstitialAdManager.showIfReady();
                toolbarMenu.b();
                showSortDialog();
            }
        });
        View checkboxGroup = toolbarMenuView.findViewById(R.id.checkbox_group);
        checkboxGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdManager.showIfReady();
                toolbarMenu.b();
                toggleSelectAll();
            }
        });
        View showGroup = toolbarMenuView.findViewById(R.id.show_group);
        showGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdManager.showIfReady();
                toolbarMenu.b();
                // The reload below clears every selection, so the select-all flag is reset to
                // match.
                if (allSelected) {
                    allSelected = false;
                }
                showSystemApps = !showSystemApps;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // commit writes synchronously, so a later read of the preference in onResume sees
                // the new value.
                prefs.edit().putBoolean("showSystemApps", showSystemApps).commit();
                TextView showItem = (TextView) toolbarMenuView.findViewById(R.id.show_system);
                if (showSystemApps) {
                    showItem.setText(R.string.hideSystemAppsMenuItem);
                } else {
                    showItem.setText(R.string.showSystemApps);
                }
                reloadApps();
            }
        });
        View settingsGroup = toolbarMenuView.findViewById(R.id.settings_group);
        settingsGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdManager.showIfReady();
                toolbarMenu.b();
                // If the user changes the system-app setting there, onResume sees the difference
                // on return and reloads.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_application, menu);
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The query hint is styled through SpannedStrings, and the menu items are restyled with
        // the app's light font and primary text colour.
        this.searchView.setQueryHint(SpannedStrings.getSpannedString(R.string.search_text_here, getActivity()));
        SpannableBuilder.applyToMenu(LambdaApp.getLightFont(), getResources().getColor(R.color.primary_text), menu);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Refilters only when the text really changed, ignoring case: going from "cam" to
                // "Cam" keeps the current list, while "cam" to "came" refilters. A null query is
                // ignored.
                if (query != null && !query.equalsIgnoreCase(searchQuery)) {
                    searchQuery = query;
                    filterApps(searchQuery);
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        InterstitialAdManager.showIfReady();
        if (menuItem.getItemId() == R.id.action_help) {
            final Intent helpIntent = new Intent(this.getActivity(), HelpActivity.class);
            // The extra tells HelpActivity it was opened from the menu and may be dismissed.
            helpIntent.putExtra("canCancel", true);
            this.startActivity(helpIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Builds the share-menu icon toggle: both axes shrink from 1.0 to 0.2 in 50 ms, then grow back
     * to 1.0 in 150 ms with an overshoot tension of 2.
     */
    private void setupIconAnimation() {
        final AnimatorSet iconAnimationSet = new AnimatorSet();
        final ObjectAnimator scaleXShrink = ObjectAnimator.ofFloat(this.shareMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        final ObjectAnimator scaleYShrink = ObjectAnimator.ofFloat(this.shareMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        final ObjectAnimator scaleXGrow = ObjectAnimator.ofFloat(this.shareMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        final ObjectAnimator scaleYGrow = ObjectAnimator.ofFloat(this.shareMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleXShrink.setDuration(50);
        scaleYShrink.setDuration(50);

        scaleXGrow.setDuration(150);
        scaleYGrow.setDuration(150);

        scaleXGrow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable is swapped when the grow phase starts, while the icon is at its
                // smallest; shareMenu.b() picks between the share and close icons.
                shareMenu.getMenuIconView().setImageResource(shareMenu.b() ? R.drawable.ic_share_white_24dp : R.drawable.ic_close_white_24dp);
            }
        });

        iconAnimationSet.play(scaleXShrink).with(scaleYShrink);
        // The grow pair is ordered after the X shrink, which runs together with the Y shrink, so
        // the two phases never overlap.
        iconAnimationSet.play(scaleXGrow).with(scaleYGrow).after(scaleXShrink);
        iconAnimationSet.setInterpolator(new OvershootInterpolator(2));
        this.shareMenu.setIconToggleAnimatorSet(iconAnimationSet);
    }

    /**
     * Maps the saved preference to a SortOrder and sorts displayedApps in place. For example, a
     * stored 3 gives byDateDsc; a missing key reads as 0 and gives byNameAsc, and any value
     * outside 0 to 5 also stays byNameAsc.
     */
    private void applySortOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int order = prefs.getInt(sortPrefKey, 0);
        SortOrder sortOrder = SortOrder.byNameAsc;
        if (order == 0) {
            sortOrder = SortOrder.byNameAsc;
        } else if (order == 1) {
            sortOrder = SortOrder.byNameDsc;
        } else if (order == 2) {
            sortOrder = SortOrder.byDateAsc;
        } else if (order == 3) {
            sortOrder = SortOrder.byDateDsc;
        } else if (order == 4) {
            sortOrder = SortOrder.bySizeAsc;
        } else if (order == 5) {
            sortOrder = SortOrder.bySizeDsc;
        }
        AppComparator comparator = new AppComparator(sortOrder);
        Collections.sort(this.displayedApps, comparator);
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showSystem = prefs.getBoolean("showSystemApps", false);
        // Reloads only when the stored system-app flag differs from the one used for the current
        // list.
        if (showSystem != this.showSystemApps) {
            this.showSystemApps = showSystem;
            this.reloadApps();
        }
        InterstitialAdManager.showIfReady();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here.
        if (requestCode == cancelRequestCode) {
            this.reloadApps();
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each back press undoes one layer, in this order: close the toolbar menu, clear a non-empty
     * search, collapse the search view, clear the selection. Only when none applies is the exit
     * dialog started.
     */
    public void handleBackPress() {
        if (menuOpen) {
            toolbarMenu.b();
            return;
        }
        if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
            // Setting an empty query fires onQueryTextChange, which calls filterApps with "" and
            // restores the full list.
            this.searchView.setQuery("", false);
            this.searchView.clearFocus();
            return;
        }
        if (!this.searchView.isIconified()) {
            this.searchView.setIconified(true);
        } else {
            if (this.selectedApps.size() > 0) {
                this.selectedApps.clear();
                // Flags are reset on allApps, not only displayedApps, so items hidden by a filter
                // are also unticked.
                for (ShareItem app : allApps) {
                    app.setSelected(false);
                }
                listAdapter.notifyDataSetChanged();
                hideShareMenu();
                toolbar.setTitle(R.string.app_name);
                return;
            }
            // Started from the activity, so its result with request code 100 goes to the activity
            // rather than to this fragment's onActivityResult.
            this.getActivity().startActivityForResult(new Intent(getActivity(), ExitDialog.class), 100);
        }
    }

    /**
     * Sends either the given single item or, when it is null, the current selection, in the given
     * AppSharer mode. Nothing happens when both are empty, and after any send every item is
     * deselected.
     */
    public void shareApps(ShareItem singleItem, int shareMode) {
        InterstitialAdManager.showIfReady();
        // A separate list is handed to shareHelper, so clearing selectedApps in deselectAll right
        // after does not alter what was passed.
        final List<ShareItem> items = new ArrayList<ShareItem>(this.selectedApps);
        if (items != null && items.size() != 0 || singleItem != null) {
            if (singleItem != null) {
                shareHelper.shareApp(singleItem, shareMode);
            } else {
                shareHelper.shareApps(items, shareMode);
            }
            this.deselectAll();
        }
    }

    public ListView getListView() {
        return this.listView;
    }

    public void reloadApps() {
        this.loadApps();
    }

    /**
     * Rebuilds displayedApps from allApps by a case-insensitive substring match on the title. For
     * example, "edit" keeps "Photo Editor" and drops "Camera", while a null or empty filter keeps
     * every app. The list is then re-sorted in the saved order and the adapter notified.
     */
    private void filterApps(final String filter) {
        if (allApps != null) {
            this.displayedApps.clear();
            if (filter != null && filter.length() > 0) {
                for (ShareItem item : this.allApps) {
                    if (item.getTitle().toLowerCase().contains(filter.toLowerCase())) {
                        this.displayedApps.add(item);
                    }
                }
            } else {
                this.displayedApps.addAll(this.allApps);
            }
            // Also ends the spinner started by a swipe refresh, since a load finishes through this
            // method.
            this.swipeRefresh.setRefreshing(false);
            applySortOrder();
            this.listAdapter.notifyDataSetChanged();
        }
    }

    private void bindAdapter() {
        if (this.listView != null) {
            this.listView.setAdapter(this.listAdapter);
        }
    }

    /**
     * Must run after onCreateView, because it finds the ListView through getView().
     */
    private void setupListView() {
        this.listView = (ListView) this.getView().findViewById(R.id.listview);
        if (this.listView != null) {
            this.listView.setDividerHeight(1);
        }
        this.bindAdapter();
        this.getListView().setOnItemClickListener(this.listAdapter);
        this.getListView().setTextFilterEnabled(true);
        this.getListView().setFastScrollEnabled(true);
        this.setScrollbarLeft();
    }

    /**
     * A pull gesture starts a full reload; the spinner is turned off again by filterApps once the
     * load finishes.
     */
    private void setupRefresh() {
        this.swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                loadApps();
            }
        });
    }

    /**
     * Empties all three lists and resets the title before the new task starts, so the screen shows
     * nothing stale while loading. An unfinished earlier task is cancelled first. An AsyncTask can
     * run only once, so a new one is created for every load.
     */
    private void loadApps() {
        this.displayedApps.clear();
        this.allApps.clear();
        this.selectedApps.clear();
        updateTitle();
        if (this.loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new AppLoadTask();
        this.loadTask.execute();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setScrollbarLeft() {
        // setVerticalScrollbarPosition exists only from API 11, so older devices keep the default
        // scrollbar side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.getListView() != null) {
                this.getListView().setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            }
        }
    }

    /**
     * First of two dialogs: choosing a field here opens the direction dialog in sortApps.
     * Cancelling leaves the order unchanged.
     */
    private void showSortDialog() {
        ChoiceDialogBuilder dialogBuilder = new ChoiceDialogBuilder(d.a().b() == 0 ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            public void onPositiveClick(final BuilderDialogFragment dialogFragment) {
                // Index 0 is the first item, by name, and index 1 is by date, matching the order
                // of the items array below.
                if (this.getSelectedIndex() == 0) {
                    sortApps("byName");
                } else if (this.getSelectedIndex() == 1) {
                    sortApps("byDate");
                }
                super.onPositiveClick(dialogFragment);
            }

            @Override
            public int getSelectedIndex() {
                return super.getSelectedIndex();
            }

            @Override
            public void onNegativeClick(final BuilderDialogFragment dialogFragment) {

                super.onNegativeClick(dialogFragment);
            }
        };
        dialogBuilder.items(new String[]{getString(R.string.byName), getString(R.string.byDate)}, 0).title(getString(R.string.sort_by)).positiveAction(getString(R.string.ok)).negativeAction(getString(R.string.cancel));
        BuilderDialogFragment.newInstance(dialogBuilder).show(getFragmentManager(), null);
    }

    /**
     * Second dialog; combines the chosen field with a direction, saves the matching code and sorts
     * at once. For example, field "byDate" with index 1 selected gives byDateDsc and stores 3;
     * "byName" with index 0 gives byNameAsc and stores 0.
     */
    private void sortApps(final String sortBy) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ChoiceDialogBuilder dialogBuilder = new ChoiceDialogBuilder(d.a().b() == 0 ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            // Stays byNameAsc if the field string matches neither "byName" nor "byDate".
            SortOrder order = SortOrder.byNameAsc;

            @Override
            public void onPositiveClick(final BuilderDialogFragment dialogFragment) {
                if (this.getSelectedIndex() == 0 && sortBy.equals("byName")) {
                    order = SortOrder.byNameAsc;
                    prefs.edit().putInt(sortPrefKey, 0).commit();
                } else if (this.getSelectedIndex() == 1 && sortBy.equals("byName")) {
                    order = SortOrder.byNameDsc;
                    prefs.edit().putInt(sortPrefKey, 1).commit();
                }
                if (this.getSelectedIndex() == 0 && sortBy.equals("byDate")) {
                    order = SortOrder.byDateAsc;
                    prefs.edit().putInt(sortPrefKey, 2).commit();
                } else if (this.getSelectedIndex() == 1 && sortBy.equals("byDate")) {
                    order = SortOrder.byDateDsc;
                    prefs.edit().putInt(sortPrefKey, 3).commit();
                }
                AppComparator comparator = new AppComparator(order);
                // Only displayedApps is sorted. allApps keeps its load order; a later refilter
                // applies the saved order again.
                Collections.sort(displayedApps, comparator);
                listAdapter.notifyDataSetChanged();
                InterstitialAdManager.showIfReady();
                super.onPositiveClick(dialogFragment);
            }

            @Override
            public int getSelectedIndex() {
                return super.getSelectedIndex();
            }

            @Override
            public void onNegativeClick(final BuilderDialogFragment dialogFragment) {

                super.onNegativeClick(dialogFragment);
            }
        };
        dialogBuilder.items(new String[]{
                getString(R.string.ascDescMenuAscending),
                getString(R.string.ascDescMenuDescending)}, 0).title("Sort Type:").positiveAction(getString(R.string.ok)).negativeAction(getString(R.string.cancel));
        BuilderDialogFragment.newInstance(dialogBuilder).show(getFragmentManager(), null);
    }

    public void hideShareMenu() {
        this.shareMenu.e(true);
    }

    public void showShareSpotlight() {
        // Prepares the share menu through its f and d methods, then highlights its icon with a
        // spotlight.
        this.shareMenu.f(false);
        this.shareMenu.d(true);
        this.showSpotlight(this.shareMenu.getMenuIconView(), "66", getString(R.string.share_spotlight_header),
                getString(R.string.share_spotlight_desc), null);

    }

    /**
     * Flips allSelected and applies it to the displayed items only. With a filter showing 3 of 40
     * apps, selecting all ticks those 3 and selectedApps holds exactly those 3. The title and the
     * list are then refreshed.
     */
    private void toggleSelectAll() {
        allSelected = !allSelected;
        for (int i = 0; i < this.displayedApps.size(); i++) {
            this.displayedApps.get(i).setSelected(allSelected);
        }
        if (allSelected) {
            this.selectedApps.clear();
            this.selectedApps.addAll(this.displayedApps);
            this.showShareSpotlight();
        } else {
            this.selectedApps.clear();
            this.hideShareMenu();
        }
        updateTitle();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Unticks every displayed item, empties selectedApps and hides the share menu; called after
     * every share.
     */
    private void deselectAll() {
        allSelected = false;
        for (int i = 0; i < this.displayedApps.size(); i++) {
            this.displayedApps.get(i).setSelected(allSelected);
        }
        if (allSelected) {
            this.selectedApps.clear();
            this.selectedApps.addAll(this.displayedApps);
            this.showShareSpotlight();
        } else {
            this.selectedApps.clear();
            this.hideShareMenu();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the background thread from loadInBackground. It deletes the share cache through
     * shareHelper when the "deleteCacheOnstart" preference, true by default, allows it, and when
     * the last clean was not on the current day. If the preferences cannot be read, the error is
     * logged and nothing is deleted.
     */
    private void cleanCacheIfNeeded() {
        SharedPreferences prefs;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } catch (Exception e) {
            ErrorLogger.log(e);
            return;
        }

        if (prefs.getBoolean("deleteCacheOnstart", true)) {
            // 0 means no clean has been recorded, so the first run always cleans.
            long lastCleanedLong = prefs.getLong("lastCacheCleanedDate", 0);
            boolean shouldClean = true;
            // clean at most once per calendar day
            if (lastCleanedLong != 0) {
                Date lastCleaned = new Date(lastCleanedLong);
                Date currentDate = new Date(System.currentTimeMillis());
                // For example, a clean recorded earlier today has the same year, month and day as
                // now, so all three comparisons hold and the clean is skipped.
                if (lastCleaned.getYear() >= currentDate.getYear() && lastCleaned.getMonth() >= currentDate.getMonth() && lastCleaned.getDate() >= currentDate.getDate()) {
                    shouldClean = false;
                }
            }
            if (shouldClean) {
                shareHelper.deleteCachedFiles();
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The current time is recorded so the next start can compare days.
                prefsEditor.putLong("lastCacheCleanedDate", System.currentTimeMillis());
                prefsEditor.apply();
                prefsEditor.commit();
            }
        }
    }

    /**
     * Runs on the background thread; the task is passed along so the loader can report progress
     * through reportProgress. The false argument is the loader's first parameter, passed as shown
     * whatever the showSystemApps setting.
     */
    private void applyAppList(AppLoadTask task) {
        this.allApps = appLoader.loadInstalledApps(false, task);
    }

    /**
     * Presumably forwarded by the host activity; the menu key calls toolbarMenu.a(), and true is
     * returned for every key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolbarMenu.a();
        }
        return true;
    }

    /**
     * Shows a spotlight on target only when the host MainActivity has spotlightEnabled set; the
     * host must be a MainActivity or the cast fails. The listener, when given, is what lets
     * callers chain further spotlights, and any failure while building or showing is logged rather
     * than thrown.
     */
    void showSpotlight(View target, String usageId, String heading, String subHeading, SpotlightListener listener) {
        if (((MainActivity) getActivity()).spotlightEnabled) {
            try {
                SpotlightView.Builder builder = new SpotlightView.Builder(getActivity()).introAnimationDuration(400L)
                        .enableRevalAnimation(true).performClick(false).fadeinTextDuration(400L)
                        .headingTvColor(Color.parseColor("#ffff8022")).headingTvSize(32).headingTvText(heading)
                        .subHeadingTvColor(Color.parseColor("#ffffff")).subHeadingTvSize(16).subHeadingTvText(subHeading)
                        .maskColor(Color.parseColor("#cc000000")).target(target).lineAnimDuration(400L).usageId(usageId)
                        .lineAndArcColor(Color.parseColor("#ad4900")).dismissOnTouch(false)
                        .enableDismissAfterShown(false);
                if (listener != null) {
                    builder.setListener(listener);
                }
                builder.show();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * With 3 apps selected the title becomes " 3 " followed by the selected string; with none it
     * returns to the app name.
     */
    private void updateTitle() {
        if (selectedApps != null && selectedApps.size() != 0) {
            toolbar.setTitle(" " + selectedApps.size() + " " + getString(R.string.selected));
        } else {
            toolbar.setTitle(R.string.app_name);
        }
    }

    /**
     * One load of the installed app list: the constructor and onPreExecute run on the main thread
     * and show a blocking progress dialog, loadInBackground fills allApps and may clean the cache,
     * and finishLoading closes the dialog and rebuilds the visible list.
     */
    public class AppLoadTask extends AsyncTask<Integer, Integer, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Integer... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        public AppLoadTask() {
            // Built in the constructor, which needs the fragment attached, since it uses
            // getActivity() for the dialog context and the loading text.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgress(0);
            progressDialog.setMax(0);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the load runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), getActivity().getResources().getString(R.string.loading)));
        }

        public ProgressDialog getProgressDialog() {
            return this.progressDialog;
        }

        protected Void loadInBackground(Integer... params) {
            applyAppList(this);
            cleanCacheIfNeeded();
            return null;
        }

        /**
         * filterApps() rebuilds displayedApps from the new allApps using the current query, sorts
         * it in the saved order and notifies the list. Any exception is logged rather than thrown,
         * so a closed dialog does not crash the fragment.
         */
        protected void finishLoading(Void result) {
            try {
                progressDialog.hide();
                progressDialog.dismiss();
                filterApps(searchQuery);
                // The load cleared every selection, so the share menu is hidden to match.
                hideShareMenu();
                applySortOrder();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Any failure while showing the dialog is logged, and the load still runs.
                progressDialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            {
                try {
                    // Only the first published value is used, as the dialog's current progress.
                    progressDialog.setProgress(values[0]);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        /**
         * Public wrapper, because publishProgress is protected and the loader calls this to report
         * progress.
         */
        public void reportProgress(int progress) {
            this.publishProgress(progress);
        }
    }

    /**
     * Single-section adapter over displayedApps; each row shows icon, name with version, size,
     * install date, a checkbox bound to the item's selected flag, and an attachment icon for items
     * with expansion files.
     */
    class AppListAdapter extends SectionedAdapter {

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getSectionItemCount(final int section) {
            // Section 0 holds every displayed app; any other section index is empty.
            return section == 0 && displayedApps != null ? displayedApps.size() : 0;
        }

        @Override
        public boolean isSectionItemEnabled(final int section, final int position) {
            return true;
        }

        @Override
        public boolean onSectionItemLongClick(final AdapterView<?> adapterView, final View view, final int section, final int position, final long id) {
            return false;
        }

        @Override
        public View getSectionItemView(final int section, final int position, View convertView, final ViewGroup parentView) {
            if (displayedApps == null || displayedApps.size() == 0) {
                // With no data the recycled view, possibly null, is returned as it is.
                return convertView;
            }
            final ShareItem item = displayedApps.get(position);
            ViewHolder holder;
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item, parentView, false);
                holder = new ViewHolder();
                holder.appNameView = (TextView) convertView.findViewById(R.id.textView_appname);
                holder.installDateView = (TextView) convertView.findViewById(R.id.textView_instalitionDate);
                holder.sizeView = (TextView) convertView.findViewById(R.id.textView_size);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imageView_appicon);
                holder.attachmentView = (ImageView) convertView.findViewById(R.id.imageView_attachment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TextView appNameView = holder.appNameView;
            final TextView installDateView = holder.installDateView;
            final TextView sizeView = holder.sizeView;
            final ImageView iconView = holder.iconView;
            final ImageView attachmentView = holder.attachmentView;
            iconView.setImageBitmap(item.getThumbnail());
            appNameView.setText(item.getTitle() + " " + item.getVersionName());
            // The title is stored on the size view so a delayed size update can tell whether this
            // row still shows the same app after recycling.
            sizeView.setTag(item.getTitle());
            if (item.getSizeText() != null && !item.getSizeText().equals("")) {
                sizeView.setText(item.getSizeText());
            } else {
                sizeView.setText("Calculating..");
                loadCalculatedSize(sizeView, item);
            }
            if (item.getDate() != null) {
                installDateView.setText(item.getDateText());
            }
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            // The old listener is removed before setChecked, otherwise a recycled row would fire
            // the previous item's listener and change that item's selection.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isSelected());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Keeps the item flag and selectedApps in step, then refreshes the title and
                    // shows or hides the share menu by whether anything is still selected.
                    item.setSelected(isChecked);
                    if (isChecked) {
                        selectedApps.add(item);
                    } else {
                        selectedApps.remove(item);
                    }
                    updateTitle();
                    if (selectedApps.size() > 0) {
                        showShareSpotlight();
                    } else {
                        hideShareMenu();
                    }
                }
            });
            installDateView.setTypeface(LambdaApp.getLightFont());
            sizeView.setTypeface(LambdaApp.getLightFont());
            appNameView.setTypeface(LambdaApp.getLightFont());
            // The attachment icon is shown only for items that report expansion files, and hidden
            // otherwise because the row may be recycled.
            if (item.hasObb()) {
                attachmentView.setVisibility(View.VISIBLE);
            } else {
                attachmentView.setVisibility(View.GONE);
            }
            return convertView;
        }

        // Re-checks every second until the item's size text is available.
        void loadCalculatedSize(final TextView textView, final ShareItem item) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polling stops once the text is no longer "Calculating..", meaning the row
                    // was rebound to an item whose size is known.
                    if (textView != null && textView.getText().toString().equals("Calculating..")) {
                        if (item.getSizeText() != null && !item.getSizeText().equals("")) {
                            try {
                                // The text is written only if the tag still matches this item. For
                                // example, if a row moved from app A to app B while both were
                                // calculating, A's poll sees B's title and leaves the row for B's
                                // own poll.
                                if (textView.getTag().equals(item.getTitle())) {
                                    textView.setText(item.getSizeText());
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        } else {
                            loadCalculatedSize(textView, item);
                        }
                    }
                }
            }, 1000);
        }

        @Override
        public void onSectionItemClick(final AdapterView<?> parent, final View view, final int section, final int position, final long id) {
            super.onSectionItemClick(parent, view, section, position, id);
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            TextView appNameView;
            TextView installDateView;
            TextView sizeView;
            ImageView iconView;
            ImageView attachmentView;
        }
    }
}
