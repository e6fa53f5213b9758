/*
 * Restyles the text of menus, preferences and preference dialog buttons with a typeface, and
 * optionally a color, by wrapping the text in a SpannableString whose CustomTypefaceSpan covers
 * its whole length. applyToScreen walks a PreferenceScreen recursively to gather keys.
 * applyToPreferences then finds each key and styles its title and summary; for exact
 * ListPreference or EditTextPreference classes it also styles the list entries, the dialog title
 * and, through a click listener, the dialog buttons. A color of 0 means no ForegroundColorSpan is
 * added.
 */
package com.app.fonts;

import android.app.Dialog;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Hashtable;

public class SpannableBuilder {
	
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
	/**
	 * Spans run from 0 to length with SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either end
	 * takes the same style. For a title "Help", both spans cover 0..4.
	 */
	private static void applyToMenuItem(MenuItem menuItem, Typeface tf, int color) {
		SpannableString title = new SpannableString(menuItem.getTitle());
        title.setSpan(new CustomTypefaceSpan("", tf), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (color != 0)
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(title);
		
	}
	
	/**
	 * Returns null for null text and an unstyled SpannableString for a null typeface. Callers
	 * therefore get plain text back rather than an error when no font is given.
	 */
	public static SpannableString styleText(Typeface typeface, String text) {
		SpannableString res = null;
		if (text != null) {
			res = new SpannableString(text);
			if(typeface != null) {
				res.setSpan(new CustomTypefaceSpan("", typeface), 0, res.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return res;
	}
	
    private static void applyToEditTextPreference(final Typeface typeface, final android.preference.PreferenceScreen preferenceScreen, final String keyID) {
        final EditTextPreference editTextPreference = (EditTextPreference) preferenceScreen.findPreference(keyID);
        // The buttons are styled on click because that is when the preference's dialog is looked
        // up. button1, button2 and button3 are the positive, negative and neutral buttons, each
        // null-checked because a dialog may lack some of them. Returning true reports the click as
        // handled.
        editTextPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog prefDlg = editTextPreference.getDialog();
                Button b = (Button) prefDlg.findViewById(android.R.id.button1);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }
                b = (Button) prefDlg.findViewById(android.R.id.button2);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }
                b = (Button) prefDlg.findViewById(android.R.id.button3);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }

                return true;
            }
        });
    }

    private static void applyToListPreference(final Typeface typeface, final android.preference.PreferenceScreen preferenceScreen, final String keyID) {
        final ListPreference listPreference = (ListPreference) preferenceScreen.findPreference(keyID);

        CharSequence[] cs = listPreference.getEntries();
        // Styles the entries only when there are some. Null entries stay null in the new array:
        // {"Small", null} becomes {styled "Small", null}.
        if (cs.length > 0) {
            CharSequence[] csBuff = new CharSequence[cs.length];
            for (int i = 0; i < csBuff.length; i++) {
                CharSequence c = cs[i];
                if (c != null) {
                    csBuff[i] = styleText(typeface, c.toString());
                }
            }
            listPreference.setEntries(csBuff);
        }
        // A null dialog title is left unchanged.
        CharSequence dTitle = listPreference.getDialogTitle();
        if (dTitle != null) {
            listPreference.setDialogTitle(styleText(typeface, dTitle.toString()));
        }
        listPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog prefDlg = listPreference.getDialog();
                Button b = (Button) prefDlg.findViewById(android.R.id.button1);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }
                b = (Button) prefDlg.findViewById(android.R.id.button2);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }
                b = (Button) prefDlg.findViewById(android.R.id.button3);
                if (b != null) {
                    b.setText(styleText(typeface, b.getText().toString()));
                }
                return true;
            }
        });
    }
	
	/**
	 * Keys are gathered first and then applied by lookup, so a preference without a key is never
	 * styled.
	 */
	public static void applyToScreen(Typeface typeface, android.preference.PreferenceScreen preferenceScreen) {
		ArrayList<String> keys = new ArrayList<String>();
		collectKeys(preferenceScreen, keys);
		applyToPreferences(typeface, keys, preferenceScreen);
	}

	/**
	 * Adds the key of every preference under the group, nested groups included.
	 */
	private static void collectKeys(PreferenceGroup group, ArrayList<String> keys) {
		// A group's own key is added before its children's keys, so category titles are styled as
		// well as the preferences inside them.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref.getKey() != null) {
				keys.add(pref.getKey());
			}
			if (pref instanceof PreferenceGroup) {
				collectKeys((PreferenceGroup) pref, keys);
			}
		}
	}
	
	public static void applyToMenu(Typeface typeface, int color, Menu menu) {
       
    	 for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            
            // Items of a sub menu are styled before their parent item. Only one level of sub menu
            // is visited, since applyToMenuItem does not recurse.
            if (subMenu != null && subMenu.size() > 0) {
            	
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyToMenuItem(subMenuItem, typeface, color);
                }
            }
            applyToMenuItem(mi, typeface, color);
        }
    }
	
	/**
	 * Passes color 0, so title and summary get only the typeface. A null preference, as from a key
	 * findPreference could not resolve, is skipped.
	 */
	public static void applyToPreference(Typeface font, Preference pref) {
		if(pref != null) {
			  applyToTitle(font, 0,pref);
			  applyToSummary(font, 0,pref);
			  
		}
	}
	
    /**
     * 
     * @param font
     * @param preferenceScreen
     * @param ids keys of the preferences to style
     */
	public static void applyToPreferences(Typeface font, ArrayList<String> ids, android.preference.PreferenceScreen preferenceScreen) {
		
		for(String s : ids) {
			
			Preference pref = preferenceScreen.findPreference(s);
			applyToPreference(font, pref);
			// An exact class check, so subclasses of ListPreference or EditTextPreference get only
			// their title and summary styled.
			if(pref != null && pref.getClass() == ListPreference.class) {
				applyToListPreference(font, preferenceScreen, s);
			} else if(pref != null && pref.getClass() == EditTextPreference.class) {
				applyToEditTextPreference(font, preferenceScreen, s);
			}
		}
		
	}


	public static void applyToSummary(Typeface typeface, int color, Preference pref) {
		// A null summary returns early; otherwise the whole summary gets the typeface span, plus a
		// color span when color is non-zero.
		if (pref.getSummary() == null) {
			return;
		}
        SpannableString summary = new SpannableString(pref.getSummary());
        summary.setSpan(new CustomTypefaceSpan("", typeface), 0, summary.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (color != 0)
            summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        pref.setSummary(summary);
	}

    public static void applyToTitle(Typeface typeface, int color, Preference pref) {
    	// Works like applyToSummary, but on the title, returning early when it is null.
    	if(pref.getTitle() == null) {
    		return;
    	}
        SpannableString title = new SpannableString(pref.getTitle());
        title.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (color != 0)
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        pref.setTitle(title);
    }
}
