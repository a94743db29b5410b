/*
 * Carries a business service request across binder as a Parcel. writeToParcel and the private
 * Parcel constructor must keep the same field order: pkgName, sdCode, bpId, launchType, params,
 * seqNo. A field added to one side only shifts every later read.
 */
package cn.zenvavan.service.bizInvoke;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A business service request: the caller's package, the service code (sdCode), the provider
 * (bpId), how the provider is launched (BizServiceInvoker.LAUNCH_TYPE_*), its parameters and a
 * sequence number.
 */
public class RequestInvoke implements Parcelable {
	public String pkgName;
	public String sdCode;
	public String bpId;
	public int launchType;
	public String params;
	public String seqNo;

	public RequestInvoke() {
	}

	/**
	 * Reads back in exactly the written order; CREATOR is the only caller.
	 */
	private RequestInvoke(Parcel in) {
		pkgName = in.readString();
		sdCode = in.readString();
		bpId = in.readString();
		launchType = in.readInt();
		params = in.readString();
		seqNo = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(pkgName);
		out.writeString(sdCode);
		out.writeString(bpId);
		out.writeInt(launchType);
		out.writeString(params);
		out.writeString(seqNo);
	}

	public static final Creator<RequestInvoke> CREATOR = new Creator<RequestInvoke>() {
		@Override
		public RequestInvoke createFromParcel(Parcel in) {
			return new RequestInvoke(in);
		}

		@Override
		public RequestInvoke[] newArray(int size) {
			return new RequestInvoke[size];
		}
	};
}
