package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.Date;

/**
 * InternalTrackerTile
 *
 * @hide
 */
public final class InternalTrackerTile {

    /**
     * Every setter in this class forwards to this object and then returns this, so calls can be
     * chained in a builder style. The length limits declared below are not checked anywhere in
     * this class. If they are enforced at all, it happens inside this implementation object.
     */
    protected TrackerTileImpl mPrivateTrackerTile;

    /** Small tile */
    public static final int TRACKER_TILE_TYPE_1 = 0;

    /** Wide tile */
    public static final int TRACKER_TILE_TYPE_2 = 1;

    /** Wide tile */
    public static final int TRACKER_TILE_TYPE_3 = 2;

    /**
     * This value sits outside the documented range of the public constructor, which lists only
     * types 1 to 3. Whether it is accepted is decided by TrackerTileImpl, not by this class.
     */
    public static final int TRACKER_TILE_TYPE_99 = 98;

    /** Launches an activity when the tracker tile is tapped */
    public static final int INTENT_TYPE_ACTIVITY = 0;

    /** Launches a service when the tracker tile is tapped */
    public static final int INTENT_TYPE_SERVICE = 1;

    /** The maximum length of the title in the tile */
    private static final int MAX_TITLE_LENGTH = 15;

    /** The maximum length of the value in the content */
    private static final int MAX_CONTENT_VALUE_LENGTH = 7;

    /** The maximum length of the unit in the content */
    private static final int MAX_CONTENT_UNIT_LENGTH = 5;

    /** The maximum length of the tile button title in the wide tile */
    private static final int MAX_BUTTON_TITLE_LENGTH = 14;

    /**
     * The no-argument constructor is private, so outside code can only create a tile through the
     * validating constructor below. It still builds an implementation object, so the field is
     * never null, even for an instance created this way.
     */
    private InternalTrackerTile() {
        mPrivateTrackerTile = new TrackerTileImpl();
    }

    /**
     * Defines tracker tile information.
     *
     * @param context the context (ex. Activity, Application, or Service instance)
     * @param trackerId the tracker to which the tile belongs
     * @param tileId the tile id
     * @param type the tile type, one of TRACKER_TILE_TYPE_1 or TRACKER_TILE_TYPE_2 or TRACKER_TILE_TYPE_3
     *
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile(Context context, String trackerId, String tileId, int type) throws IllegalArgumentException {
        // Validation of the context, tracker id, tile id and type is done inside the
        // implementation constructor. Its IllegalArgumentException escapes from here, and no
        // half-built tile is ever returned to the caller.
        mPrivateTrackerTile = new TrackerTileImpl(context, trackerId, tileId, type);
    }

    /**
     * Sets title in the tile.
     *
     * @param resId the resource ID for the title string
     * @throws Resources.NotFoundException when the resId is invalid
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setTitle(int resId) throws Resources.NotFoundException, IllegalArgumentException {
        mPrivateTrackerTile.setTitle(resId);
        return this;
    }

    /**
     * Sets icon in the tile.
     *
     * @param resId the resource ID for the icon image
     * @throws Resources.NotFoundException when the resId is invalid
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setIcon(int resId) throws Resources.NotFoundException, IllegalArgumentException {
        mPrivateTrackerTile.setIcon(resId);
        return this;
    }

    /**
     * Sets content value in the tile.
     *
     * @param s the content value
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setContentValue(String s) throws IllegalArgumentException {
        mPrivateTrackerTile.setContentValue(s);
        return this;
    }

    /**
     * Sets content unit in the tile.
     *
     * @param s the content unit
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setContentUnit(String s) throws IllegalArgumentException {
        mPrivateTrackerTile.setContentUnit(s);
        return this;
    }

    /**
     * Sets last update timestamp
     *
     * @param date timestamp
     */
    public InternalTrackerTile setDate(Date date) throws IllegalArgumentException {
        mPrivateTrackerTile.setDate(date);
        return this;
    }

    /**
     * Sets color of the content text
     *
     * @param c the color for the content text
     */
    public InternalTrackerTile setContentColor(int c) {
        mPrivateTrackerTile.setContentColor(c);
        return this;
    }

    /**
     * Binds an intent to the tile.
     * If the user taps the tile, specified intent will be launched.
     *
     * @param type type of intent, one of INTENT_TYPE_ACTIVITY or INTENT_TYPE_SERVICE
     * @param intent the intent to launch when the tile is tapped
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setContentIntent(int type, Intent intent) throws IllegalArgumentException {
        mPrivateTrackerTile.setContentIntent(type, intent);
        return this;
    }

    /**
     * Sets the title-intent set for the button.
     *
     * @param title shown at the button if the tile is wide tile
     * @param type intent type, service or activity
     * @param intent intent set to run the corresponding application function
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public InternalTrackerTile setButtonIntent(CharSequence title,
                                               int type, Intent intent) throws IllegalArgumentException  {
        mPrivateTrackerTile.setButtonIntent(title, type, intent);
        return this;
    }

    /**
     * Gets the private tracker tile
     *
     * @return TrackerTileImpl instance
     */
    TrackerTileImpl getPrivateTrackerTile() {
        // This accessor is package-private so that InternalTrackerTileManager.post can hand the
        // underlying implementation object to its own manager. It returns the same instance the
        // setters modify, so any changes made after the call will be seen by the holder of the
        // returned object.
        return mPrivateTrackerTile;
    }
}
