/*
 * Service base that brackets an analytics measurement with the name given to its constructor:
 * setup() calls Analytics.begin and onDestroy calls Analytics.end before the superclass teardown.
 * onCreate does not call setup(), so begin happens only where a subclass calls it, while end runs
 * on every destroy.
 */
package com.valrato.water.alarm.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import analytics.Analytics;

public class BasePerfTrackerService extends Service
{
//////////////////////////////////////////////////////////////////////////////////////////////////
// Fields

    private final String mName;


//////////////////////////////////////////////////////////////////////////////////////////////////
// Ctor

    public BasePerfTrackerService(final String name)
    {
        mName = name;
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
// Service interface

    @Override
    public IBinder onBind(final Intent intent)
    {
        // No binder is returned, so clients cannot bind and can only start the service.
        return null;
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
// LifeCycle

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    protected void setup()
    {
        Analytics.begin(mName);
    }

    @Override
    public void onDestroy()
    {
        Analytics.end(mName);
        super.onDestroy();
    }
}
