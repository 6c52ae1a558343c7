package com.ralnolin.oncefutbol.parser;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Una noticia (un <item>) de un feed RSS. description, contentEncoded y mediaDescription nunca son
 * null: empiezan vacíos y el parser les agrega el texto, para que quien los muestre pueda comparar
 * sus longitudes y editarlos.
 */
@Data
@NoArgsConstructor
public class NoticiaRSS implements Parcelable {
    String title;
    String link;
    String imageUrl;
    String pubDate;
    StringBuilder description = new StringBuilder();
    StringBuilder contentEncoded = new StringBuilder();
    StringBuilder mediaDescription = new StringBuilder();

    /**
     * Lee en el mismo orden que writeToParcel. Los StringBuilder viajan como texto.
     */
    protected NoticiaRSS(Parcel in) {
        title = in.readString();
        link = in.readString();
        imageUrl = in.readString();
        pubDate = in.readString();
        description.append(in.readString());
        contentEncoded.append(in.readString());
        mediaDescription.append(in.readString());
    }

    public static final Creator<NoticiaRSS> CREATOR = new Creator<NoticiaRSS>() {
        @Override
        public NoticiaRSS createFromParcel(Parcel in) {
            return new NoticiaRSS(in);
        }

        @Override
        public NoticiaRSS[] newArray(int size) {
            return new NoticiaRSS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(imageUrl);
        dest.writeString(pubDate);
        dest.writeString(description.toString());
        dest.writeString(contentEncoded.toString());
        dest.writeString(mediaDescription.toString());
    }
}
