/*
 * Keeps a photo's JSON as a string so it can cross a Parcel. writeToParcel writes that one string,
 * and CREATOR rebuilds the photo from it through the private constructor.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A photo chosen for a product, as the JSON that describes it. */
public class GenericPhoto implements Parcelable {

	private final String json;

	public GenericPhoto(JSONObject json) {
		this.json = json.toString();
	}

	private GenericPhoto(Parcel in) {
		json = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	/**
	 * Android looks up this static field by name when it unparcels the class.
	 */
	public static final Parcelable.Creator<GenericPhoto> CREATOR = new Parcelable.Creator<GenericPhoto>() {
		@Override
		public GenericPhoto createFromParcel(Parcel in) {
			return new GenericPhoto(in);
		}

		@Override
		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};

}
