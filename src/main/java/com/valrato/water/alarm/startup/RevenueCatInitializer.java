/*
 * Configures the RevenueCat Purchases SDK with debug logging off when androidx.startup runs this
 * initializer, and returns the shared Purchases instance; no other initializer has to run first.
 */
package com.valrato.water.alarm.startup;

import android.content.Context;

import com.revenuecat.purchases.Purchases;

import java.util.Collections;
import java.util.List;

import androidx.startup.Initializer;

public class RevenueCatInitializer implements Initializer<Purchases> {

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    public Purchases create(Context context) {
        Purchases.setDebugLogsEnabled(false);
        Purchases.configure(context, "YOUR_REVENUECAT_API_KEY");
        return Purchases.getSharedInstance();
    }
}
