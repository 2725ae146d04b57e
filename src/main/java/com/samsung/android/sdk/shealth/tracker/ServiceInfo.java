package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * provider information class
 */
final class ServiceInfo {

    private static final String TAG = "ServiceInfo";

    private static final String PACKAGE_NAME = "com.sec.android.app.shealth";

    private ServiceInfoImpl mServiceInfoImpl;

    private String mDisplayName = "";

    private Drawable mIcon;

    public enum Type {
        /**
         * Goal type service
         */
        GOAL,
        /**
         * Tracker type service
         */
        TRACKER,
        /**
         * Program type service
         */
        PROGRAM,
        /**
         * App type service
         */
        APP,
    }

    private Context mContext;

    ServiceInfo(Context context, ServiceInfoImpl serviceInfoImpl) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        this.mContext = context;
        this.mServiceInfoImpl = serviceInfoImpl;
    }

    /**
     * gets the specified service id
     * @return the service id.
     */
    public String getId() {
        return mServiceInfoImpl.serviceId;
    }

    /**
     * Gets the specified service display name
     * @return display name of specified service
     */
    public String getDisplayName() {
        // The context has already been checked for null in the constructor, so this guard only
        // triggers when getPackageManager itself returns null.
        PackageManager packageManager = mContext != null ? mContext.getPackageManager() : null;

        if(packageManager == null){
            throw new IllegalArgumentException("context is null. - packageManager is null");
        }

        try {
            // Resources are looked up from the host package named in PACKAGE_NAME, not from the
            // caller's own package. The service info only stores a resource name, and that name
            // must be resolved against the host application.
            Resources resources = packageManager.getResourcesForApplication(PACKAGE_NAME);
            if(resources == null){
                throw new IllegalArgumentException("context is null.");
            }

            // The resource id is found by name at runtime. If the lookup or the read fails with
            // one of the caught exceptions, mDisplayName keeps its previous value. That is the
            // empty string on the first call, or the last successful result on later calls.
            mDisplayName = resources.getString(resources.getIdentifier(
                    mServiceInfoImpl.displayNameResourceName, "string", PACKAGE_NAME));
        } catch (PackageManager.NameNotFoundException e) {
            // This message says getIcon although it is logged from getDisplayName, so take that
            // into account when searching the logs.
            Log.d(TAG, "getIcon() - NameNotFoundException");
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "getIcon() - NotFoundException");
        }

        return mDisplayName;
    }

    /**
     * Gets the specified service icon
     * @return Drawable of specified service
     */
    public Drawable getIcon() {

        PackageManager packageManager = mContext != null ? mContext.getPackageManager() : null;

        if(packageManager == null){
            throw new IllegalArgumentException("context is null. - packageManager is null");
        }

        try {
            Resources resources = packageManager.getResourcesForApplication(PACKAGE_NAME);
            if(resources == null){
                throw new IllegalArgumentException("context is null.");
            }

            // getIdentifier finds the drawable by name at runtime. If it fails with one of the
            // caught exceptions, mIcon keeps its previous value, which is null on the first call.
            mIcon = resources.getDrawable(resources.getIdentifier(mServiceInfoImpl.iconResourceName, "drawable", PACKAGE_NAME));

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getIcon() - NameNotFoundException -resources is null");
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "getIcon() - NotFoundException");
        }

        // The caller may receive null here if no icon has ever been loaded successfully.
        return mIcon;
    }

    /**
     * Gets the specified service availability
     * @return True if available
     */
    public boolean isAvailable() {
        // Any positive availability count means the service is available. A value of zero or a
        // negative value means it is not.
        return mServiceInfoImpl.availability > 0;
    }

    /**
     * gets the service provider type
     * @return the type of provider (Goal, Tracker, Program, App)
     */
    public Type getType() {
        return (mServiceInfoImpl.type);
    }
}
