package android.support.v4.b;

import android.os.Parcel;

/**
 * Reads one T from a parcel, and makes arrays of T, for a_2's Parcelable creators.
 */
public interface b_2<T> {
	T a(Parcel parcel, ClassLoader loader);

	T[] a(int size);
}
