/*
 * Fills the card from a Weather object and lets the user switch the time and temperature formats
 * in place. bindWeather shows the loading view until weather arrives. It then stores the
 * location's time zone, picks a background, and fills in the time, the first daily forecast and
 * the first non-empty city name. The tap handlers save the new format in MiscPrefs and redraw at
 * once. refreshTime reuses the stored time zone, so the clock can update without new weather.
 */
package com.talrato.moment.ui.discover.vh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.model.poi.Weather;
import com.talrato.moment.ui.discover.DiscoverAdapter;
import com.talrato.moment.util.TimeZoneLookup;
import com.talrato.moment.util.ViewIds;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Display local weather information.
 */
public class WeatherViewHolder extends AppRecyclerView.BaseViewHolder {
    private static final String TAG = "WeatherViewHolder";
    /**
     * Tapping the time toggles its format only when ViewIds.getLanguage() returns one of these
     * codes.
     */
    public static final List<String> specialLanguages = Arrays.asList("ar", "tr", "id");

    private TimeZone timeZone;

    @BindView(R.id.details)
    View details;

    @BindView(R.id.tv_time)
    TextView time;

    @BindView(R.id.iv_weather)
    ImageView weatherIcon;

    @BindView(R.id.tv_temperature)
    TextView temperature;

    @BindView(R.id.tv_admin)
    TextView admin;

    @BindView(R.id.loading_view)
    FrameSequenceImageView loading;

    public WeatherViewHolder(View v) {
        super(v);
        if (specialLanguages.contains(ViewIds.getLanguage())) {
            time.setOnClickListener(this::onTimeClicked);
        }

        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the height is set only once; a 1080-pixel width
                // gives (int) 237.6 = 237.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // match the parent's width, height is 22% of the measured width
                ViewUtils.setLayoutSize(v, ViewGroup.LayoutParams.MATCH_PARENT, (int) ((float) v.getWidth() * 0.22f));
            }
        });
    }

    private void onTimeClicked(View v) {
        toggleTimeFormat(v.getContext());
        refreshTime(v.getContext());
    }

    public void bindWeather(DiscoverAdapter da, Weather w) {
        Context c = da.getContext();

        // With no weather, only the loading view is shown, and the other views keep what they
        // showed before.
        if (w == null) {
            loading.setVisibility(View.VISIBLE);
            return;
        }
        timeZone = TimeZoneLookup.getInstance(c).findTimeZone(w.position);

        // Codes a, b and c pick the day background and d the night one; any other code leaves the
        // background as it was.
        switch (w.getTimeCode(timeZone)) {
            case "a":
            case "b":
            case "c":
                itemView.setBackgroundResource(R.drawable.weather_bg_day);
                break;
            case "d":
                itemView.setBackgroundResource(R.drawable.weather_bg_night);
                break;
        }

        time.setText(formatTime(c, timeZone));

        // Only the first daily entry is used, and the listener captures it so that a tap redraws
        // that same reading in the new unit.
        if (!w.weekly.isEmpty()) {
            Weather.DailyWeather dw = w.weekly.get(0);
            setWeatherIcon(da.getContext(), dw.type);
            showTemperature(c, dw);
            temperature.setOnClickListener(v -> onTemperatureClicked(da, c, dw, v));
        }

        // Stops at the first non-empty city entry; if there is none, address is left empty or
        // null, as it is for an empty list.
        int cnt = w.city.size();
        String address = "";
        for (int i = 0; i < cnt; ++i) {
            address = w.city.get(i);
            if (!TextUtils.isEmpty(address)) break;
        }

        // Without a city name, or with that code, the card shows the generic area label, hides
        // details, and forces the day background over the one chosen above.
        if (TextUtils.isEmpty(address) || "10016".equals(w.code)) {
            admin.setText(R.string.this_area);
            details.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.weather_bg_day);
        } else {
            admin.setText(address);
            details.setVisibility(View.VISIBLE);
        }

        loading.setVisibility(View.GONE);
    }

    private void onTemperatureClicked(DiscoverAdapter da, Context context, Weather.DailyWeather dw, View v) {
        toggleTemperatureUnit(da.getContext());
        showTemperature(context, dw);
    }

    String temperatureText(Context context, int temp) {
        return formatTemperature(temp, MiscPrefs.getInstance(context).getTemperatureScale());
    }

    /**
     * temp is in kelvin. Any scale other than "celsius", null included, gives Fahrenheit. Example
     * with 300: 26.8 is truncated to 26°C. For Fahrenheit, 300 * 9 / 5 = 540, and
     * 540 − 459.67 = 80.33, which truncates to 80°F.
     */
    String formatTemperature(int temp, String scale) {
        if ("celsius".equals(scale)) {
            // The cast truncates toward zero, so values below freezing round up: 250 gives -23.2,
            // shown as -23°C.
            return String.format(Locale.ENGLISH, "%d°C", (int) (temp - 273.2f));
        } else {
            // temp * 9 is computed as an int, then / 5f switches to float, so no fraction is lost
            // before the offset.
            return String.format(Locale.ENGLISH, "%d°F", (int) (temp * 9 / 5f - 459.67f));
        }
    }

    /**
     * Any value but the 24-hour one, unset included, becomes 24-hour; formatTime shows 12-hour for
     * all such values.
     */
    void toggleTimeFormat(Context context) {
        String format = MiscPrefs.getInstance(context).getTimeDisplay();
        if ("time_display_24hr".equals(format)) {
            format = "time_display_12hr";
        } else {
            format = "time_display_24hr";
        }
        MiscPrefs.getInstance(context).setTimeDisplay(format);
    }

    void showTemperature(Context context, Weather.DailyWeather w) {
        // After the binding's unbind, temperature is null and nothing is drawn.
        if (temperature != null) temperature.setText(temperatureText(context, w.temperature));
    }

    /**
     * Any scale but celsius, unset included, becomes celsius; formatTemperature shows those scales
     * in Fahrenheit, so the first tap switches to Celsius.
     */
    void toggleTemperatureUnit(Context context) {
        String scale = MiscPrefs.getInstance(context).getTemperatureScale();
        if ("celsius".equals(scale)) {
            scale = "fahrenheit";
        } else {
            scale = "celsius";
        }

        MiscPrefs.getInstance(context).setTemperatureScale(scale);
    }

    /**
     * Uses the time zone stored by the last bindWeather call that had non-null weather. Until the
     * weather has come there is no time zone, and the time is left as it is.
     */
    public void refreshTime(Context context) {
        if (timeZone != null)
            time.setText(formatTime(context, timeZone));
    }

    String formatTime(Context context, TimeZone timeZone) {
        // The current instant is shown in the weather location's zone, with day names from the
        // device locale.
        Calendar calendar = Calendar.getInstance();
        String format = MiscPrefs.getInstance(context).getTimeDisplay();
        if ("time_display_24hr".equals(format)) {
            format = "EEEE HH:mm";
        } else {
            format = "EEEE h:mm aa";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(timeZone);
        StringBuilder sb = new StringBuilder(sdf.format(calendar.getTime()));
        // Some locales give lowercase day names, so the first letter is capitalised: lundi 14:05
        // becomes Lundi 14:05.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    void setWeatherIcon(Context context, int type) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.weather_icons);
        // Type 10001 maps to index 0 of weather_icons; the id is read before recycle, since a
        // recycled array cannot be read.
        weatherIcon.setImageResource(ta.getResourceId(type - 10001, -1));
        ta.recycle();
    }
}
