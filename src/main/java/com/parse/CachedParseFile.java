/*
 * Wraps a ParseFile so that the local file it resolves to is kept on the instance and survives
 * parceling. The first getFileInBackground call uses the parent download and stores the result.
 * Later calls return the stored file at once. Parceling writes the name, mime type and url of the
 * state, then the stored file, and CREATOR reads them back in that same order.
 */
package com.parse;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import java.io.File;

public final class CachedParseFile extends ParseFile implements Parcelable {

    public static final Creator<CachedParseFile> CREATOR = new Creator<CachedParseFile>() {

        @Override
        public CachedParseFile createFromParcel(Parcel source) {
            String name = source.readString();
            String mimeType = source.readString();
            String url = source.readString();
            File file = (File) source.readSerializable();
            State state = new State.Builder().name(name).mimeType(mimeType).url(url).build();
            return new CachedParseFile(state, file);
        }

        @Override
        public CachedParseFile[] newArray(int size) {
            return new CachedParseFile[size];
        }
    };
    private File file;

    public CachedParseFile(@NonNull String url) {
        // The url is also used as the name, so a file built this way has no mime type.
        this(new ParseFile(new State.Builder().name(url).url(url).build()));
    }

    public CachedParseFile(@NonNull ParseFile parseFile) {
        this(parseFile.getState(), null);
    }

    private CachedParseFile(State state, File file) {
        super(state);
        this.file = file;
    }

    @Override
    public Task<File> getFileInBackground(ProgressCallback progressCallback) {
        // The field is read once, so the null check and the returned value see the same reference.
        File cachedFile = file;
        if (cachedFile != null) {
            return Task.forResult(cachedFile);
        }

        // onSuccessTask runs only when the download succeeds, so a failure leaves the field null
        // and the next call tries again.
        return super.getFileInBackground(progressCallback).onSuccessTask(new Continuation<File, Task<File>>() {

            @Override
            public Task<File> then(Task<File> task) {
                file = task.getResult();
                return task;
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final State state = getState();
        dest.writeString(state.name());
        dest.writeString(state.mimeType());
        dest.writeString(state.url());
        dest.writeSerializable(file);
    }

}
