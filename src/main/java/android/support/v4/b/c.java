package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that hands the class loader on to its reader (API 13 and up).
 */
final class c<T> implements Parcelable.ClassLoaderCreator<T> {
	private final b_2<T> reader;

	public c(b_2<T> reader) {
		this.reader = reader;
	}

	@Override
	public final T createFromParcel(Parcel parcel) {
		return reader.a(parcel, null);
	}

	@Override
	public final T createFromParcel(Parcel parcel, ClassLoader loader) {
		return reader.a(parcel, loader);
	}

	@Override
	public final T[] newArray(int size) {
		return reader.a(size);
	}
}
