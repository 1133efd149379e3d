/*
 * Immutable holder for one article that can be passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must use the same field order, and CREATOR is
 * the entry Android uses to rebuild an instance from a Parcel.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article to read and listen to: its HTML text, title, subtitle, date, image file and caption,
 * the page it stands on and a link to share.
 */
public class TextSpeechObject implements Parcelable {

    private final String title;
    private final String message;
    private final String sub;
    private final String date;
    private final String articleCaption;
    private final String image;
    private final int page;
    private final String url;

    public TextSpeechObject(String title, String message, String sub, String date, String articleCaption, String image,
                            int page, String url) {
        this.title = title;
        this.message = message;
        this.sub = sub;
        this.date = date;
        this.articleCaption = articleCaption;
        this.image = image;
        this.page = page;
        this.url = url;
    }

    private TextSpeechObject(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow writeToParcel exactly: six
        // strings, then page as an int, then url. Adding or reordering a field means changing both
        // places the same way.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(sub);
        dest.writeString(date);
        dest.writeString(articleCaption);
        dest.writeString(image);
        dest.writeInt(page);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this public static field, and Android finds it by name when it reads
     * instances back, including whole arrays through newArray.
     */
    public static final Creator<TextSpeechObject> CREATOR = new Creator<TextSpeechObject>() {
        @Override
        public TextSpeechObject createFromParcel(Parcel in) {
            return new TextSpeechObject(in);
        }

        @Override
        public TextSpeechObject[] newArray(int size) {
            return new TextSpeechObject[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSub() {
        return sub;
    }

    public String getDate() {
        return date;
    }

    public String getArticleCaption() {
        return articleCaption;
    }

    public String getImage() {
        return image;
    }

    public int getPage() {
        return page;
    }

    public String getUrl() {
        return url;
    }
}
