// Stand-in for LCParcelableObject of LeanCloud storage-android 8.x (not served here): carries an
// LCObject through a Parcel as its JSON.
package cn.leancloud;

import android.os.Parcel;
import android.os.Parcelable;

public class LCParcelableObject implements Parcelable {
    private final LCObject object;

    public LCParcelableObject(LCObject object) {
        this.object = object;
    }

    public LCObject object() {
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(object == null ? null : object.toJSONString());
    }

    public static final Creator<LCParcelableObject> CREATOR = new Creator<LCParcelableObject>() {
        @Override
        public LCParcelableObject createFromParcel(Parcel in) {
            return new LCParcelableObject(LCObjectCreator.instance.createFromParcel(in));
        }

        @Override
        public LCParcelableObject[] newArray(int size) {
            return new LCParcelableObject[size];
        }
    };

    /** Reads an LCObject written as its JSON. */
    public static class LCObjectCreator implements Creator<LCObject> {
        public static final LCObjectCreator instance = new LCObjectCreator();

        private LCObjectCreator() {
        }

        @Override
        public LCObject createFromParcel(Parcel in) {
            String json = in.readString();
            return json == null ? null : LCObject.parseLCObject(json);
        }

        @Override
        public LCObject[] newArray(int size) {
            return new LCObject[size];
        }
    }
}
