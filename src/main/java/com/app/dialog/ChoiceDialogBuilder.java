/*
 * Keeps a string array and a selected index, and createDialog turns them into a BuilderDialog. The
 * dialog's content is a single-choice ListView, and its OK and cancel buttons carry the stored
 * texts. Each tap on a row writes that row's position back into selectedIndex, so getSelectedIndex
 * gives the latest tap once OK is pressed. As the fragment's Callback it also answers the neutral,
 * cancel and dismiss events, which do nothing here.
 */
package com.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builds a single-choice dialog for BuilderDialogFragment: a title, the items and OK and cancel
 * buttons. Subclasses override onPositiveClick for OK and onNegativeClick for cancel; both dismiss.
 */
public class ChoiceDialogBuilder implements BuilderDialogFragment.Callback {

    private final int styleId;
    /**
     * Starts as an empty array, so calling createDialog before items() yields an empty list.
     */
    private String[] items = new String[0];
    /**
     * Defaults to 0. Row taps overwrite it, so it holds the last tapped position, not necessarily
     * the one given to items().
     */
    private int selectedIndex;
    private String title;
    private String positiveText;
    private String negativeText;

    public ChoiceDialogBuilder(int styleId) {
        this.styleId = styleId;
    }

    /** Sets the items and the one selected at first. */
    public ChoiceDialogBuilder items(String[] items, int selectedIndex) {
        // The array is stored as given, without copying.
        this.items = items;
        this.selectedIndex = selectedIndex;
        return this;
    }

    /** Sets the title. */
    public ChoiceDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    /** Sets the positive button's text. */
    public ChoiceDialogBuilder positiveAction(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /** Sets the negative button's text. */
    public ChoiceDialogBuilder negativeAction(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /** The index of the selected item. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public BuilderDialog createDialog(Context context) {
        final BuilderDialog dialog = new BuilderDialog(context, styleId);
        // Uses the dialog's context, which carries the style passed to BuilderDialog, so the list
        // is themed like the dialog.
        final ListView listView = new ListView(dialog.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, items));
        // Marks the starting row. In single-choice mode, checking one row unchecks the rest.
        listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This listener is the only thing that changes selectedIndex after items(). A
                // dialog created again from this builder therefore starts at the last tapped row.
                selectedIndex = position;
            }
        });
        dialog.setTitle(title);
        // Both texts are applied even when null, and showButton makes a button visible regardless
        // of its text.
        return dialog.content(listView).positiveAction(positiveText).negativeAction(negativeText);
    }

    @Override
    public void onPositiveClick(BuilderDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onNegativeClick(BuilderDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onNeutralClick(BuilderDialogFragment dialogFragment) {
    }

    @Override
    public void onCancelled(DialogInterface dialog) {
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
    }
}
