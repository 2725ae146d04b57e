package app.healthconnect;

/**
 * Receives the answer to a Health Connect permission request: whether all were granted.
 */
public interface HealthConnectHost {

    void onResult(boolean success);
}
