package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.ArrayList;

/**
 * InternalTrackerTileManager
 *
 * @hide
 */
public final class InternalTrackerTileManager {

    /**
     * Each public method on this class is a direct forward to this object. The only check
     * performed in this class itself is the null check on the tile in post.
     */
    private TrackerTileManagerImpl mPrivateTrackerTileManager;

    /** Option for tile size that corresponds to {@link InternalTrackerTile#TRACKER_TILE_TYPE_1} */
    public static final int TRACKER_TILE_TYPE_SMALL = 0;

    /** Option for tile size that corresponds to {@link InternalTrackerTile#TRACKER_TILE_TYPE_2} */
    public static final int TRACKER_TILE_TYPE_WIDE = 1;

    /** Intent option for extra key, tracker ID */
    public static final String EXTRA_TRACKER_ID = "com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID";

    /** Intent option for extra key, tile ID */
    public static final String EXTRA_TILE_ID = "com.samsung.android.sdk.shealth.intent.extra.TILE_ID";

    /** @hide */
    public InternalTrackerTileManager(Context context) throws IllegalArgumentException {
        mPrivateTrackerTileManager = new TrackerTileManagerImpl(context);
    }

    /**
     * Posts a tile
     *
     * @param tile tile to post
     * @return true if successful, false otherwise
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public boolean post(InternalTrackerTile tile) throws IllegalArgumentException {
        // This null check is needed because the next line dereferences the tile to read its
        // implementation object. Without it a null tile would cause a NullPointerException instead
        // of the documented IllegalArgumentException.
        if (tile == null) {
            throw new IllegalArgumentException("tracker tile is null.");
        }
        return mPrivateTrackerTileManager.post(tile.getPrivateTrackerTile());
    }

    /**
     * Removes a tile
     *
     * @param trackerId the id of the tracker to which the tile belongs
     * @param tileId the id of the tile to remove
     * @return true if successful, false otherwise
     */
    public boolean remove(String trackerId, String tileId) throws IllegalArgumentException {
        // No argument checks are made here. A null or unknown tracker id or tile id is handled, or
        // rejected, entirely by the implementation.
        return mPrivateTrackerTileManager.remove(trackerId, tileId);
    }

    /**
     * Gets list of posted tracker tile ids for the specified tracker
     *
     * @param trackerId the id of the tracker to list tiles for
     * @return ArrayList<String> tile id
     * @throws IllegalArgumentException when invalid argument specified.
     */
    public ArrayList<String> getPostedTrackerTileIds(String trackerId) throws IllegalArgumentException {
        return mPrivateTrackerTileManager.getPostedTrackerTileIds(trackerId);
    }

    /**
     * Returns the width of the requested tile type
     *
     * @param t tileType one of TRACKER_TILE_TYPE_SMALL or TRACKER_TILE_TYPE_WIDE
     * @return actual pixel size of the specified tile type
     * @hide
     */
    public int getTileWidth(int t) throws IllegalArgumentException {
        // The size argument is expected to be one of the SMALL or WIDE constants, which are 0 and
        // 1 and therefore equal to tile types 1 and 2. Rejecting any other value is left to the
        // implementation.
        return mPrivateTrackerTileManager.getTileWidth(t);
    }

    /**
     * Returns the height of the requested tile type
     *
     * @param t tileType one of TRACKER_TILE_TYPE_SMALL or TRACKER_TILE_TYPE_WIDE
     * @return actual pixel size of the specified type
     * @hide
     */
    public int getTileHeight(int t) throws IllegalArgumentException {
        return mPrivateTrackerTileManager.getTileHeight(t);
    }
}
