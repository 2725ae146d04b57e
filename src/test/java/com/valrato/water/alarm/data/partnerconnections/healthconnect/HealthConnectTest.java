/*
 * Runs under Robolectric against an in-memory Health Connect, covering a partner connection
 * created with the key "hc": permissions granted in Health Connect pass the connection's very
 * first permission check, and a background drink write made while the provider needs an update
 * returns no entry id, opens a view activity and stores no record.
 */
package com.valrato.water.alarm.data.partnerconnections.healthconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.InMemoryHealthConnect;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratevel.PartnerConnection;
import bratevel.PartnerConnections;
import units.UnitSystem;

/** Health Connect as a partner: its permissions and its writes. */
@RunWith(RobolectricTestRunner.class)
public class HealthConnectTest {

    @After
    public void resetHealthConnect() {
        // The in-memory store keeps its granted permissions, SDK status and records statically, so
        // without this reset one test's grants or status would carry into the next.
        InMemoryHealthConnect.reset();
    }

    @Test
    public void permissionsGrantedInHealthConnectAreSeenByTheFirstCheck() {
        // Every permission the util lists is granted before the connection exists.
        InMemoryHealthConnect.getGrantedPermissions().addAll(HealthConnectUtil.Companion.getPermissions());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PartnerConnection connection = PartnerConnections.createConnection(activity, "hc");
        assertTrue(connection.isPermissionGranted(activity, PartnerConnection.READ_DRINKS));
    }

    @Test
    public void aBackgroundWriteWhileHealthConnectNeedsAnUpdateOpensItsStorePageAndFails() {
        // With this status the provider cannot accept writes until it is updated.
        InMemoryHealthConnect.setSdkStatus(HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED);
        Application app = RuntimeEnvironment.getApplication();
        PartnerConnection connection = PartnerConnections.createConnection(app, "hc");
        WaterIntake drink = new WaterIntake("Water", 250_000_000L, 0, 0, 0, 0L, 0L, 100, System.currentTimeMillis());
        // The write is made with the application context, not an activity.
        assertNull(connection.insertDrinkImpl(UnitSystem.METRIC, app, drink).entryId);
        // The only started activity expected is the store page, sent as a view intent.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(0, InMemoryHealthConnect.getRecords().size());
    }
}
