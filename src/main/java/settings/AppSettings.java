package settings;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide day-type setting read by the timetable screen ("3" = Sunday/holiday timetable).
 * Empty until something sets it.
 */
public class AppSettings {

    public static AppSettings instance;

    public MutableLiveData<String> settings = new MutableLiveData<>();

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public MutableLiveData<String> getSettings() {
        return settings;
    }
}
