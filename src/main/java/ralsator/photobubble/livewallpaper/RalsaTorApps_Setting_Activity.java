package ralsator.photobubble.livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the launcher and both wallpapers' settings activity. Its preferences
 * (res/xml/settings.xml) live in the default SharedPreferences that the wallpapers read, and its
 * Background entry opens Background_Activity.
 */
@SuppressWarnings("deprecation")
public class RalsaTorApps_Setting_Activity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
