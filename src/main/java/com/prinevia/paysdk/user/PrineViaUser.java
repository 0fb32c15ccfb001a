/*
 * Holds a logged-in user's name, access token, id, authorization code and user type, and carries
 * them between components as a Parcelable. writeToParcel writes the five values as strings in a
 * fixed order and CREATOR reads them back in that same order, so the two must change together. The
 * user type travels as its string value and is turned back into an enum by
 * PrineViaUserType.getTypeByValue.
 */
package com.prinevia.paysdk.user;

import android.os.Parcel;
import android.os.Parcelable;

public class PrineViaUser implements Parcelable {

	private String userName;
	private String accessToken;
	private String userId;
	private String authorizationCode;
	/**
	 * A user built with the no-argument constructor counts as a release user until setUserType is
	 * called.
	 */
	private PrineViaUserType userType = PrineViaUserType.RELEASE_USER;

	public PrineViaUser() {
	}

	public PrineViaUserType getUserType() {
		return userType;
	}

	public void setUserType(PrineViaUserType userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccesToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(accessToken);
		dest.writeString(userId);
		dest.writeString(authorizationCode);
		// The type is sent as its string value rather than its enum name, so getTypeByValue must
		// understand the same strings.
		dest.writeString(userType.getValue());
	}

	public static final Creator<PrineViaUser> CREATOR = new Creator<PrineViaUser>() {
		public PrineViaUser createFromParcel(Parcel source) {
			return readUser(source);
		}

		@Override
		public PrineViaUser[] newArray(int size) {
			return createUserArray(size);
		}

		public PrineViaUser readUser(Parcel in) {
			PrineViaUser user = new PrineViaUser();
			user.setUserName(in.readString());
			user.setAccessToken(in.readString());
			user.setUserId(in.readString());
			user.setAuthorizationCode(in.readString());
			// Any value other than RELEASE_USER's reads back as TEST_USER.
			user.setUserType(PrineViaUserType.getTypeByValue(in.readString()));
			return user;
		}

		public PrineViaUser[] createUserArray(int size) {
			return new PrineViaUser[size];
		}
	};

}
