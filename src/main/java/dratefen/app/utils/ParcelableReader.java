/*
 * The read and array steps that LoaderParcelableCreator forwards its creator calls to.
 */
package dratefen.app.utils;

import android.os.Parcel;

/**
 * Reads one T from a parcel, and makes arrays of T, for CommonUtil's Parcelable creators.
 */
public interface ParcelableReader<T> {
	T createFromParcel(Parcel parcel, ClassLoader loader);

	T[] newArray(int size);
}
