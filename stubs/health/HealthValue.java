// Stand-in for a Health Connect client record value (renamed health.HealthValue; the client is not served): an amount.
package health;

public interface HealthValue {
    double getAmount();
}
