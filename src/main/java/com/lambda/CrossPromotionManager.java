/*
 * Builds three URL strings from the context's package name when constructed; one also carries the
 * default locale's language. showPromotion creates a new AppRater and stores the boolean that its
 * shouldPrompt returns for the given activity, passing false as the second argument.
 */
package com.lambda;

import android.app.Activity;
import android.content.Context;

import com.lambda.rating.AppRater;

import java.util.Locale;

public class CrossPromotionManager {

    /**
     * Static, so the most recent result is shared by every instance for the life of the process.
     */
    private static boolean promotionShown = false;
    private final Context context;
    private final String promotionsUrl;
    private final String marketUrl;
    private final String playStoreUrl;
    private AppRater promotionDialog;

    public CrossPromotionManager(final Context context) {
        this.context = context;
        promotionsUrl = "http://www.promo-server.example/cross_promotion/android/get_promotions.php?app_package=" + context.getPackageName() +
                "&device_locale=" + Locale.getDefault().getLanguage() + "&is_important=";
        marketUrl = "https://market.android.com/details?id=" + context.getPackageName();
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public void showPromotion(final Activity activity) {
        promotionDialog = new AppRater();
        promotionShown = promotionDialog.shouldPrompt(activity, false);
    }
}
