// Stand-in for the Spotlight library's listener (not served).
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
