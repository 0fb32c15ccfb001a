/*
 * Carries a service user name and id between components as a Parcelable. Both are written as two
 * strings and read back in the same order.
 */
package com.prinevia.paysdk.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	private String serviceUserName;
	private String serviceUserId;

	public UserInfo(String serviceUserName, String serviceUserId) {
		setServiceUserName(serviceUserName);
		setServiceUserId(serviceUserId);
	}

	public String getServiceUserName() {
		return serviceUserName;
	}

	public void setServiceUserName(String serviceUserName) {
		this.serviceUserName = serviceUserName;
	}

	public String getServiceUserId() {
		return serviceUserId;
	}

	public void setServiceUserId(String serviceUserId) {
		this.serviceUserId = serviceUserId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceUserName);
		dest.writeString(serviceUserId);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return readUserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return createUserInfoArray(size);
		}

		public UserInfo readUserInfo(Parcel in) {
			// Java evaluates arguments left to right, so the first string read becomes the name
			// and the second becomes the id, matching the order in writeToParcel.
			return new UserInfo(in.readString(), in.readString());

		}

		public UserInfo[] createUserInfoArray(int size) {
			return new UserInfo[size];
		}
	};
}
