/* Stands in for the obfuscated androidx.recyclerview.widget.LinearLayoutManager.SavedState: the
 * anchor a layout manager restores (d = anchor position, -1 for none; e = offset). */
package g1;

import android.os.Parcel;
import android.os.Parcelable;

public final class w_2 implements Parcelable {
    public int d = -1;
    public int e;

    public w_2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(d);
        out.writeInt(e);
    }

    public static final Creator<w_2> CREATOR = new Creator<w_2>() {
        @Override
        public w_2 createFromParcel(Parcel in) {
            w_2 state = new w_2();
            state.d = in.readInt();
            state.e = in.readInt();
            return state;
        }

        @Override
        public w_2[] newArray(int size) {
            return new w_2[size];
        }
    };
}
