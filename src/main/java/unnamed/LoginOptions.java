/*
 * Carries a sign-in request's extras, event name and optional pack identifier, all final and set
 * once. It can be written to a Parcel and rebuilt from one, so it can travel inside a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a sign-in request is about: its extras (such as "message"), the analytics event name and
 * the content pack, if any.
 */
public class LoginOptions implements Parcelable {

    private final Bundle extras;
    private final String eventName;
    private final String packIdentifier;

    public LoginOptions(Bundle extras, String eventName, String packIdentifier) {
        this.extras = extras;
        this.eventName = eventName;
        this.packIdentifier = packIdentifier;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: bundle, event name, pack. Changing
     * one order without the other mixes the fields up. The class's own loader is given so that the
     * bundle's values can be unparcelled.
     */
    protected LoginOptions(Parcel in) {
        extras = in.readBundle(getClass().getClassLoader());
        eventName = in.readString();
        packIdentifier = in.readString();
    }

    /**
     * Returns null when the extras have no such key.
     */
    public String getString(String key) {
        return extras.getString(key);
    }

    /**
     * The event name, or the fallback when none was set.
     */
    public String getEventName(String fallback) {
        return eventName != null ? eventName : fallback;
    }

    /**
     * Null when the request has no pack.
     */
    public String getPackIdentifier() {
        return packIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(extras);
        dest.writeString(eventName);
        dest.writeString(packIdentifier);
    }

    /**
     * Parcelable needs this public static field named CREATOR so that the platform can rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<LoginOptions> CREATOR = new Parcelable.Creator<LoginOptions>() {
        @Override
        public LoginOptions createFromParcel(Parcel in) {
            return new LoginOptions(in);
        }

        @Override
        public LoginOptions[] newArray(int size) {
            return new LoginOptions[size];
        }
    };
}
