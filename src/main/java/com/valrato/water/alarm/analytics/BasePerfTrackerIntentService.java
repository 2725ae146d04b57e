/*
 * Abstract IntentService base that passes a null worker-thread name to the superclass.
 */
package com.valrato.water.alarm.analytics;

import android.app.IntentService;

public abstract class BasePerfTrackerIntentService extends IntentService
{
    protected BasePerfTrackerIntentService()
    {
        super(null);
    }
}
