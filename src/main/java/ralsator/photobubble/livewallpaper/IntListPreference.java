package ralsator.photobubble.livewallpaper;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference whose value is stored as the int that MyWallpaper reads with getInt (the
 * bubble images' indexes into balloonsMulti).
 */
@SuppressWarnings("deprecation")
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        int value = getPersistedInt(-1);
        return value < 0 ? defaultReturnValue : String.valueOf(value);
    }
}
