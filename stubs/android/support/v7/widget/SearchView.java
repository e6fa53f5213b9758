// Stand-in for the support v7 SearchView (served only as an AAR): the framework SearchView with the support
// library's own query listener type.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public SearchView(Context context) {
        super(context);
    }

    // Hands the listener on to the framework's listener.
    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        // A null listener throws on a query here; the support SearchView allows null.
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }
}
