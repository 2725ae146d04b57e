// Stand-in for a library-internal configuration builder named by the merged DeviceTypeProvider (renamed config.ConfigBuilder; its library is not served): holds nothing.
package config;

public class ConfigBuilder {
}
