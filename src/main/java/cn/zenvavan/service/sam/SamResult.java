/*
 * Parcels one PSAM answer as the status int followed by the data bytes.
 */
package cn.zenvavan.service.sam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PSAM card's answer to one command: its status word (0x9000 for success) and the data.
 */
public class SamResult implements Parcelable {
	public int result;
	public byte[] data;

	public SamResult(int result, byte[] data) {
		this.result = result;
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result);
		out.writeByteArray(data);
	}

	public static final Creator<SamResult> CREATOR = new Creator<SamResult>() {
		@Override
		public SamResult createFromParcel(Parcel in) {
			// createByteArray pairs with writeByteArray: a null array is written as length -1 and
			// read back as null, and an empty one stays empty.
			return new SamResult(in.readInt(), in.createByteArray());
		}

		@Override
		public SamResult[] newArray(int size) {
			return new SamResult[size];
		}
	};
}
