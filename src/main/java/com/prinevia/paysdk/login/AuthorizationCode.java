/*
 * Carries a single authorization code string between Android components as a Parcelable.
 * writeToParcel writes only that string and CREATOR reads it back into a fresh instance, so the
 * two must stay in step if fields are added.
 */
package com.prinevia.paysdk.login;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorizationCode implements Parcelable{
	/**
	 * Starts as an empty string; after unparceling it holds whatever readString returned, which is
	 * null if null was written.
	 */
	protected String authorizationCode = "";

    public AuthorizationCode() {
    }

    public String getAuthorzationCode() {
        return authorizationCode;
    }

    public void setAuthorzationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.authorizationCode);
    }

    /**
     * Declared with the raw Creator type; the untyped overrides forward to the typed helpers
     * below, which build the instance or the array.
     */
    public static final Creator<AuthorizationCode> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel parcel) {
			return this.readFromParcel(parcel);
		}

		@Override
		public Object[] newArray(int size) {
			return this.createArray(size);
		}

		public AuthorizationCode readFromParcel(Parcel parcel) {
			AuthorizationCode authorizationCode = new AuthorizationCode();
			authorizationCode.authorizationCode = parcel.readString();
			return authorizationCode;
		}

		public AuthorizationCode[] createArray(int size) {
			return new AuthorizationCode[size];
		}
	};
}
