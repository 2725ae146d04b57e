/*
 * Fetches a one-day forecast for a location and time through the Retrofit API from DarkSkyClient,
 * maps the first daily data point into a WeatherInfo (humidity as a percent, rounded maximum
 * temperature, icon name) and hands the outcome to a ForecastCallback. The request runs on
 * Retrofit's async queue, so results arrive later through the callback, and both failure paths,
 * thrown or reported, deliver false with null. Two further helpers map an icon name to a 24dp or
 * 64dp weather drawable by substring.
 */
package com.valrato.water.alarm.weatherforecast.darksky;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.weatherforecast.darksky.retrofit.DarkSkyClient;
import com.valrato.water.alarm.weatherforecast.darksky.retrofit.models.DarkSkyDataPoint;
import com.valrato.water.alarm.weatherforecast.darksky.retrofit.models.DarkSkyResponse;

import e.CrashLogger;

import java.text.SimpleDateFormat;
import java.util.Locale;

import model.WeatherInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import weather.WeatherIconMapper;

/**
 * Utils class to request forecast information from DarkSkyApi API and to
 * map the information received to the items in the model.
 */
public class DarkSkyUtils {

    private static final String TAG = "WeatherSync22";


    /**
     * isSuccess reflects the HTTP status only, so a successful call can still arrive with a null
     * WeatherInfo when the body lacks required fields; receivers need to check both.
     */
    public interface ForecastCallback {
        void onWeatherRequestFinished(boolean isSuccess, WeatherInfo weatherInfo);
    }
    /**
     * Requests an specific time forecast asynchronously.
     *
     * @param weatherTimeStamp time id milliseconds since epoch
     * @param latitude latitude to request forecast from
     * @param longitude longitude to request forecast from
     * @param forecastCallback call to notify whether the request has succeeded and to return the WeatherInfo model
     *                         populated successfully with the info from the request. If the request fails it'll return null
     */
    public static void getForecastAsync(long weatherTimeStamp,
                                        double latitude,
                                        double longitude,
                                        final ForecastCallback forecastCallback) {

        // Anything thrown while building the client or the call, such as an invalid base URL, is
        // caught here, logged, sent to the crash logger and turned into the same failure callback
        // that a network error gives.
        try {
            DarkSkyClient.getApi()
                    .getDailyForecast(latitude, longitude, getFormattedTimeParamForRequest(weatherTimeStamp))
                    .enqueue(new Callback<DarkSkyResponse>() {
                        // Network or conversion errors end here, and the caller gets false and no
                        // data.
                        @Override
                        public void onFailure(Call<DarkSkyResponse> call, Throwable t) {
                            Log.e(TAG, "error requesting forecast async", t);
                            forecastCallback.onWeatherRequestFinished(false, null);
                        }

                        @Override
                        public void onResponse(Call<DarkSkyResponse> call, Response<DarkSkyResponse> response) {
                            // Mapping runs before the callback and returns null for any non-2xx or
                            // incomplete body.
                            WeatherInfo weatherInfo = mapWeatherFromResponseBody(response);
                            forecastCallback.onWeatherRequestFinished(response.isSuccessful(), weatherInfo);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "error requesting forecast async", ex);
            CrashLogger.logException(ex);
            forecastCallback.onWeatherRequestFinished(false, null);
        }
    }

    /**
     * Formats the epoch milliseconds in the device's default time zone with no offset suffix,
     * matching the pattern the API path documents; Locale.US keeps the digits ASCII, and a new
     * formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    private static String getFormattedTimeParamForRequest(long weatherTimeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return simpleDateFormat.format(weatherTimeStamp);
    }

    /**
     * Returns defaultDrawable for an empty name, a null context or a name matching none of the
     * keywords; otherwise the first keyword found in the name wins, so a name such as clear_day
     * picks the clear icon.
     */
    public static Drawable getWeatherDrawable24dp(Context context, String iconName, Drawable defaultDrawable) {
        if (TextUtils.isEmpty(iconName) || context == null) {
            return defaultDrawable;
        }

        int drawableResId = 0;

        if (iconName.contains("clear")) {
            drawableResId = R.drawable.ic_weather_clear_24dp;
        } else if (iconName.contains("partly_cloudy")) {
            drawableResId = R.drawable.ic_weather_partly_cloudy_24dp;
        } else if (iconName.contains("cloudy")) {
            drawableResId = R.drawable.ic_weather_cloudy_24dp;
        } else if (iconName.contains("fog")) {
            drawableResId = R.drawable.ic_weather_fog_24dp;
        } else if (iconName.contains("rain")) {
            drawableResId = R.drawable.ic_weather_rain_24dp;
        } else if (iconName.contains("sleet")) {
            drawableResId = R.drawable.ic_weather_sleet_24dp;
        } else if (iconName.contains("snow")) {
            drawableResId = R.drawable.ic_weather_snow_24dp;
        } else if (iconName.contains("wind")) {
            drawableResId = R.drawable.ic_weather_wind_24dp;
        } else {
            return defaultDrawable;
        }

        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableResId);
    }

    /**
     * Unlike the 24dp variant, this returns null only for an empty name or a null context, and any
     * unmatched name falls back to the clear icon.
     */
    public static Drawable getWeatherDrawable64dp(Context context, String iconName) {
        if (TextUtils.isEmpty(iconName) || context == null) {
            return null;
        }

        // Falls back to the clear icon when nothing matches
        int drawableResId = R.drawable.ic_weather_clear_64dp;

        if (iconName.contains("clear")) {
            drawableResId = R.drawable.ic_weather_clear_64dp;
        } else if (iconName.contains("partly_cloudy")) {
            drawableResId = R.drawable.ic_weather_partly_cloudy_64dp;
        } else if (iconName.contains("cloudy")) {
            drawableResId = R.drawable.ic_weather_cloudy_64dp;
        } else if (iconName.contains("fog")) {
            drawableResId = R.drawable.ic_weather_fog_64dp;
        } else if (iconName.contains("rain")) {
            drawableResId = R.drawable.ic_weather_rain_64dp;
        } else if (iconName.contains("sleet")) {
            drawableResId = R.drawable.ic_weather_sleet_64dp;
        } else if (iconName.contains("snow")) {
            drawableResId = R.drawable.ic_weather_snow_64dp;
        } else if (iconName.contains("wind")) {
            drawableResId = R.drawable.ic_weather_wind_64dp;
        }

        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableResId);
    }

    /**
     * Each guard returns null rather than throwing, so a null response, a non-2xx status, a
     * missing body or coordinates, an empty daily array, or missing humidity or maximum
     * temperature all yield no WeatherInfo.
     */
    private static WeatherInfo mapWeatherFromResponseBody(Response<DarkSkyResponse> response) {
        if (response == null) {
            return null;
        }

        if (!response.isSuccessful()) {
            return null;
        }

        DarkSkyResponse body = response.body();

        if (body == null || body.latitude == null || body.longitude == null) {
            return null;
        }

        // The length check guarantees that data[0] exists below.
        if (body.daily == null || body.daily.data == null || body.daily.data.length < 1) {
            return null;
        }

        DarkSkyDataPoint dataPoint = body.daily.data[0];

        if (dataPoint.humidity == null || dataPoint.temperatureMax == null) {
            return null;
        }

        WeatherInfo weatherInfo = new WeatherInfo();
        // Humidity is treated as a fraction and becomes a whole percent: 0.634 * 100 = 63.4,
        // rounded to 63. The maximum temperature, in the SI units the query asks for, is rounded
        // the same way, so 21.6 becomes 22.
        weatherInfo.setHumidity((int) Math.round(body.daily.data[0].humidity * 100));
        weatherInfo.setTemperature((int) Math.round(body.daily.data[0].temperatureMax));

        String weatherIcon = body.daily.data[0].icon;

        // The raw icon string goes through WeatherIconMapper to become the app's icon name.
        weatherInfo.setIconName(WeatherIconMapper.toIconName(weatherIcon));

        return weatherInfo;
    }
}
