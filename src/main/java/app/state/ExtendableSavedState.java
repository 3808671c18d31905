/*
 * Saves a view's state together with a map of named Bundles in a Parcel. writeToParcel writes the
 * parent state, then the entry count, then all keys as one string array and all Bundles as one
 * typed array. The constructor reads them back in exactly that order, so the two methods must
 * change together.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.text.StringHelper;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Passes the class loader through to the parent state when the platform supplies one, and null
     * otherwise.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
    /**
     * Entries keyed by name; its size is the count written ahead of the arrays.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count comes first because readStringArray and readTypedArray fill arrays already
        // sized to it, and that size has to match what was written.
        int N = source.readInt();
        String[] keys = new String[N];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[N];
        source.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            // If a key repeats, put keeps the last Bundle for it.
            this.states.put(keys[i], states[i]);
        }
    }

    public String toString() {
        return StringHelper.newBuilderFrom("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=")
                .append(this.states)
                .append("}")
                .toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getSuperState(), flags);
        int N = states.size();
        dest.writeInt(N);
        String[] keys = new String[N];
        Bundle[] value = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            value[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(value, 0);
    }
}
