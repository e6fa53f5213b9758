/*
 * Each call returns a new CrossPromotionManager for the given context; nothing is cached.
 */
package com.lambda;

import android.content.Context;

public class LambdaFactory {

    public static CrossPromotionManager createCrossPromotion(final Context context) {
        return new CrossPromotionManager(context);
    }
}
