package model;

/**
 * A day's weather as a forecast service gives it: the day's highest temperature in whole degrees
 * Celsius, the humidity in percent and the app's name of the weather icon (see
 * weather.WeatherIconMapper).
 */
public class WeatherInfo {

    /**
     * Boxed, so a value that was never set stays null instead of reading as 0.
     */
    private Integer temperature;
    private Integer humidity;
    private String iconName;

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
