// Stand-in for a library-internal factory named by the merged DeviceTypeProvider (renamed config.BuilderSource; its library is not served): makes a new configuration builder.
package config;

public interface BuilderSource {
    ConfigBuilder createBuilder();
}
