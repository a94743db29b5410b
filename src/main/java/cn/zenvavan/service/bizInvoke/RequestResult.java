/*
 * Parcels a request's outcome as an int followed by two strings; one public constructor serves
 * both the sender and CREATOR.
 */
package cn.zenvavan.service.bizInvoke;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a request: result is one of BizServiceInvoker.REQ_*, token names the request
 * that the provider's response will answer, msg tells why a request failed.
 */
public class RequestResult implements Parcelable {
	public int result;
	public String token;
	public String msg;

	public RequestResult(int result, String token, String msg) {
		this.result = result;
		this.token = token;
		this.msg = msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result);
		out.writeString(token);
		out.writeString(msg);
	}

	public static final Creator<RequestResult> CREATOR = new Creator<RequestResult>() {
		@Override
		public RequestResult createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads happen in the order
			// writeToParcel wrote result, token and msg; reordering the constructor's parameters
			// would break this.
			return new RequestResult(in.readInt(), in.readString(), in.readString());
		}

		@Override
		public RequestResult[] newArray(int size) {
			return new RequestResult[size];
		}
	};
}
