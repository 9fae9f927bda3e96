// Stand-in for the RongCloud IM SDK: null-safe helpers for writing contents to a Parcel.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each value is preceded by a presence flag (1 = present, 0 = null), except strings, which
 * Parcel already writes null-safely. Values must be read back in the order they were written.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Integer value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(value);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeParcelable(value, 0);
        }
    }

    public static void writeToParcel(Parcel out, List<?> list) {
        if (list == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeList(list);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() == 0) {
            return null;
        }
        return in.readParcelable(cls.getClassLoader());
    }

    public static Integer readIntFromParcel(Parcel in) {
        if (in.readInt() == 0) {
            return null;
        }
        return in.readInt();
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T> ArrayList<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() == 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        in.readList(list, cls.getClassLoader());
        return list;
    }
}
