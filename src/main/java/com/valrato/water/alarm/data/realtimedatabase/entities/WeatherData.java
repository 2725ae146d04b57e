/*
 * A Firebase Realtime Database entity for one day's weather. It holds temperature, humidity, icon
 * name, place name, coordinates and two flags, each under a short key. The day is marked @Exclude,
 * so it is kept only in memory. The constructors and withDay cut the day to local midnight, but
 * setDay does not. The static *Safely helpers turn a missing record, a null value or -1 into a
 * fixed fallback. Two static lookups map a TemperatureLevel to a drawable id and a string id, and
 * isSame compares every stored field except the day.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import org.joda.time.DateTime;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import util.Equality;
import weather.TemperatureLevel;

public class WeatherData {

    /**
     * These short strings are the child names in the database. Each getter and setter pair carries
     * the same key, so reading and writing both map to it.
     */
    public static final String TEMPERATURE_KEY = "tmp";
    public static final String ICON_NAME_KEY = "ic";
    public static final String HUMIDITY_KEY = "hum";
    public static final String PLACE_NAME_KEY = "plc";
    public static final String LATITUDE_KEY = "lat";
    public static final String LONGITUDE_KEY = "lon";
    public static final String IS_AUTO_KEY = "aut";
    public static final String NEW_WEATHER_SHOWN_TO_USER_KEY = "shown";

    /**
     * This field is never stored. It holds epoch milliseconds at local midnight when it is set
     * through a constructor or withDay.
     */
    @Exclude
    private Long day = null;
    @PropertyName(TEMPERATURE_KEY)
    private Integer temperature = null;
    @PropertyName(HUMIDITY_KEY)
    private Integer humidity = null;
    @PropertyName(ICON_NAME_KEY)
    private String iconName = null;
    @PropertyName(PLACE_NAME_KEY)
    private String placeName = null;
    @PropertyName(LATITUDE_KEY)
    private Double latitude = null;
    @PropertyName(LONGITUDE_KEY)
    private Double longitude = null;
    @PropertyName(IS_AUTO_KEY)
    private Boolean isAuto = null;
    /**
     * The field is stored under the key "shown", which differs from the field's own name.
     */
    @PropertyName(NEW_WEATHER_SHOWN_TO_USER_KEY)
    private Boolean newAutoWeatherShownToUser = null;

    public WeatherData() {
        // Required empty constructor to get from database
    }

    /**
     * Only the day and the temperature are set here; every other field stays null.
     */
    public WeatherData(@Nullable DateTime day, @Nullable Integer temperature) {
        this(day, temperature, null, null, null, null, null, null, null);
    }

    /**
     * Every stored field is copied from the template, but the day comes from the argument, so the
     * template's own day is dropped. A null template gives a record with all fields null for the
     * given day.
     */
    public WeatherData(@Nullable DateTime day, @Nullable WeatherData noneNullFields) {

        this(day,
                ((noneNullFields == null) ? null : noneNullFields.getTemperature()),
                ((noneNullFields == null) ? null : noneNullFields.getHumidity()),
                ((noneNullFields == null) ? null : noneNullFields.getIconName()),
                ((noneNullFields == null) ? null : noneNullFields.getPlaceName()),
                ((noneNullFields == null) ? null : noneNullFields.getLatitude()),
                ((noneNullFields == null) ? null : noneNullFields.getLongitude()),
                ((noneNullFields == null) ? null : noneNullFields.getIsAuto()),
                ((noneNullFields == null) ? null : noneNullFields.getNewAutoWeatherShownToUser()));
    }

    public WeatherData(@Nullable DateTime day,
                       @Nullable Integer temperature,
                       @Nullable Integer humidity,
                       @Nullable String iconName,
                       @Nullable String placeName,
                       @Nullable Double latitude,
                       @Nullable Double longitude,
                       @Nullable Boolean isAuto,
                       @Nullable Boolean newAutoWeatherShownToUser
    ) {
        // A null day means the current moment. The next step cuts it to local midnight, so 18:45
        // today becomes 00:00 today.
        if (day == null) {
            day = new DateTime();
        }
        this.day = day.withTimeAtStartOfDay().getMillis();
        this.temperature = temperature;
        this.humidity = humidity;
        this.iconName = iconName;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isAuto = isAuto;
        this.newAutoWeatherShownToUser = newAutoWeatherShownToUser;
    }

    /**
     * A null record, a null temperature and -1 all fall back to the DEFAULT level's celsius value.
     * Other values pass through unchanged, so 0 returns 0 and -5 returns -5.
     */
    public static int getCelsiusSafely(@Nullable WeatherData weatherData) {
        int celsius;
        if (weatherData == null || weatherData.getTemperature() == null || weatherData.getTemperature() == -1) {
            celsius = TemperatureLevel.DEFAULT.defaultCelsius;
        } else {
            celsius = weatherData.getTemperature();
        }
        return celsius;
    }

    /**
     * The checks match getCelsiusSafely, but the fallback is 0 instead of a level default.
     */
    public static int getHumiditySafely(@Nullable WeatherData weatherData) {
        int humidity;
        if (weatherData == null || weatherData.getHumidity() == null || weatherData.getHumidity() == -1) {
            humidity = 0;
        } else {
            humidity = weatherData.getHumidity();
        }
        return humidity;
    }

    /**
     * The Boolean is unboxed only after both null checks pass. A null record or a null flag
     * therefore yields false and does not throw.
     */
    public static boolean getIsAutoSafely(@Nullable WeatherData weatherData) {
        return (weatherData != null && weatherData.getIsAuto() != null && weatherData.getIsAuto());
    }

    /**
     * A null record, a null flag and false all give false; only a stored true gives true.
     */
    public static boolean getNewAutoWeatherShownToUserSafely(@Nullable WeatherData weatherData) {
        return (weatherData != null && weatherData.getNewAutoWeatherShownToUser() != null && weatherData.getNewAutoWeatherShownToUser());
    }

    /**
     * The celsius value is first placed in a level by TemperatureLevel.getByCelsius. HOT, WARM and
     * COLD each get their own drawable id, and every other level, DEFAULT included, gets the last
     * one.
     */
    public static int getWeather24dpIconFromTemperature(int celsius) {
        TemperatureLevel temperatureLevel = TemperatureLevel.getByCelsius(celsius);

        @DrawableRes int icon;
        if (temperatureLevel == TemperatureLevel.HOT) {
            icon = 2131231363;

        } else if (temperatureLevel == TemperatureLevel.WARM) {
            icon = 2131231365;

        } else if (temperatureLevel == TemperatureLevel.COLD) {
            icon = 2131231362;

        } else {
            icon = 2131231364;
        }

        return icon;
    }

    /**
     * This takes a TemperatureLevel, not degrees. HOT, WARM and COLD each map to their own string
     * id, and every other level takes the default branch.
     */
    @StringRes
    public static int getWeatherTextFromCelsius(@NonNull TemperatureLevel temperatureLevel) {
        @StringRes int text;
        switch (temperatureLevel) {
            case HOT:
                text = 2131886380;
                break;
            case WARM:
                text = 2131886382;
                break;
            case COLD:
                text = 2131886379;
                break;
            default:
                text = 2131886381;
        }
        return text;
    }

    /**
     * The day is cut to local midnight, like in the constructors, and this is returned for
     * chaining.
     */
    @Exclude
    public WeatherData withDay(@NonNull DateTime dateTime) {
        this.day = dateTime.withTimeAtStartOfDay().getMillis();
        return this;
    }

    /**
     * Each stored field is compared through Equality.areEqual, and a null argument returns false.
     * The day is left out, so the same weather recorded on two different days counts as the same.
     */
    @Exclude
    public boolean isSame(@Nullable WeatherData weatherData) {
        return weatherData != null &&
                Equality.areEqual(weatherData.getTemperature(), this.temperature) &&
                Equality.areEqual(weatherData.getHumidity(), this.humidity) &&
                Equality.areEqual(weatherData.getIsAuto(), this.isAuto) &&
                Equality.areEqual(weatherData.getPlaceName(), this.placeName) &&
                Equality.areEqual(weatherData.getIconName(), this.iconName) &&
                Equality.areEqual(weatherData.getLatitude(), this.latitude) &&
                Equality.areEqual(weatherData.getLongitude(), this.longitude) &&
                Equality.areEqual(weatherData.getNewAutoWeatherShownToUser(), this.newAutoWeatherShownToUser);
    }

    // region ------Getter & Setter-------
    @Exclude
    public Long getDay() {
        return day;
    }

    @PropertyName(TEMPERATURE_KEY)
    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    @PropertyName(TEMPERATURE_KEY)
    public Integer getTemperature() {
        return temperature;
    }

    @PropertyName(HUMIDITY_KEY)
    public Integer getHumidity() {
        return humidity;
    }

    @PropertyName(HUMIDITY_KEY)
    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    @PropertyName(ICON_NAME_KEY)
    public String getIconName() {
        return iconName;
    }

    @PropertyName(ICON_NAME_KEY)
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @PropertyName(PLACE_NAME_KEY)
    public String getPlaceName() {
        return placeName;
    }

    @PropertyName(PLACE_NAME_KEY)
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @PropertyName(LATITUDE_KEY)
    public Double getLatitude() {
        return latitude;
    }

    @PropertyName(LATITUDE_KEY)
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @PropertyName(LONGITUDE_KEY)
    public Double getLongitude() {
        return longitude;
    }

    @PropertyName(LONGITUDE_KEY)
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @PropertyName(IS_AUTO_KEY)
    public Boolean getIsAuto() {
        return isAuto;
    }

    @PropertyName(IS_AUTO_KEY)
    public void setIsAuto(Boolean isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * The value is stored as given, with no cut to midnight, unlike withDay and the constructors.
     */
    @Exclude
    public void setDay(Long day) {
        this.day = day;
    }

    @PropertyName(NEW_WEATHER_SHOWN_TO_USER_KEY)
    public Boolean getNewAutoWeatherShownToUser() {
        return newAutoWeatherShownToUser;
    }

    @PropertyName(NEW_WEATHER_SHOWN_TO_USER_KEY)
    public void setNewAutoWeatherShownToUser(Boolean newAutoWeatherShownToUser) {
        this.newAutoWeatherShownToUser = newAutoWeatherShownToUser;
    }
    // endregion ------Getter & Setter-------

    @Exclude
    public boolean hasLocation() {
        // Both coordinates must be present; a latitude without a longitude, or the other way
        // round, counts as having no location.
        return (this.getLatitude() != null && this.getLongitude() != null);
    }
}
