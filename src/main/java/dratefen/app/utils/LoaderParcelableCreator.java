/*
 * Adapts a ParcelableReader to Android's ClassLoaderCreator by forwarding every call to the
 * reader; the creator keeps no state besides that reader.
 */
package dratefen.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that hands the class loader on to its reader (API 13 and up).
 */
final class LoaderParcelableCreator<T> implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelableReader<T> reader;

	public LoaderParcelableCreator(ParcelableReader<T> reader) {
		this.reader = reader;
	}

	@Override
	public final T createFromParcel(Parcel parcel) {
		return reader.createFromParcel(parcel, null);
	}

	@Override
	public final T createFromParcel(Parcel parcel, ClassLoader loader) {
		return reader.createFromParcel(parcel, loader);
	}

	@Override
	public final T[] newArray(int size) {
		return reader.newArray(size);
	}
}
