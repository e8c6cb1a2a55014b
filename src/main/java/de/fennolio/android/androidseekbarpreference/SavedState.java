/*
 * Carries preference values through view-state saving by appending them after the superclass's
 * parcel data. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and CREATOR lets the system rebuild an instance from that parcel. Fields are set and read
 * through short accessors; SeekBarPreference stores only the value field, through setValue and
 * getValue.
 */
package de.fennolio.android.androidseekbarpreference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved preference state carried through a Parcel when the view hierarchy saves and restores.
 */
public class SavedState extends Preference.BaseSavedState {

    private float a;
    private float b;
    private int value;
    private int d;
    private int e;
    private int f;
    private String g;
    private String h;
    private String[] i;
    private boolean j;
    private boolean k;

    /**
     * Fields keep Java defaults (0, null, false) until their setters are called.
     */
    public SavedState(Parcelable source) {
        super(source);
    }

    /**
     * The read side of writeToParcel, in the same order.
     */
    public SavedState(Parcel source) {
        // The superclass part is read first, matching super.writeToParcel on the write side, and
        // only then this class's fields.
        super(source);
        a = source.readFloat();
        b = source.readFloat();
        value = source.readInt();
        d = source.readInt();
        e = source.readInt();
        f = source.readInt();
        g = source.readString();
        h = source.readString();
        // Any non-zero byte reads back as true.
        j = source.readByte() != 0;
        k = source.readByte() != 0;
        // createStringArray returns null for a stored length of -1, so a null i survives the round
        // trip.
        i = source.createStringArray();
    }

    /**
     * The platform looks up this public static field by name to recreate the state from a parcel;
     * without it, unparcelling fails.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    public final float a() {
        return a;
    }

    public final void a(float value) {
        this.a = value;
    }

    public final float b() {
        return b;
    }

    public final void b(float value) {
        this.b = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * The other int setters map by position: b(int) sets d, c(int) sets e, d(int) sets f.
     */
    public final void setValue(int value) {
        this.value = value;
    }

    public final int d() {
        return d;
    }

    public final void b(int value) {
        this.d = value;
    }

    public final int e() {
        return e;
    }

    public final void c(int value) {
        this.e = value;
    }

    public final int f() {
        return f;
    }

    public final void d(int value) {
        this.f = value;
    }

    public final String g() {
        return g;
    }

    /**
     * a(String) sets g and b(String) sets h.
     */
    public final void a(String value) {
        this.g = value;
    }

    public final String h() {
        return h;
    }

    public final void b(String value) {
        this.h = value;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show in this state.
     */
    public final String[] i() {
        return i;
    }

    public final void a(String[] values) {
        this.i = values;
    }

    public final boolean j() {
        return j;
    }

    public final void a(boolean value) {
        this.j = value;
    }

    public final boolean k() {
        return k;
    }

    public final void b(boolean value) {
        this.k = value;
    }

    /**
     * The read side, SavedState(Parcel), uses exactly this order. The two booleans, one byte
     * each, come before the array i, not in field order.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(a);
        dest.writeFloat(b);
        dest.writeInt(value);
        dest.writeInt(d);
        dest.writeInt(e);
        dest.writeInt(f);
        dest.writeString(g);
        dest.writeString(h);
        dest.writeByte((byte) (j ? 1 : 0));
        dest.writeByte((byte) (k ? 1 : 0));
        // A null array is written as length -1.
        dest.writeStringArray(i);
    }

}
