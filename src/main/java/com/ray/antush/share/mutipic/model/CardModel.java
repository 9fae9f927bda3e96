package com.ray.antush.share.mutipic.model;

import android.graphics.Bitmap;

/**
 * One card of a CardContainer: a picture with an optional title and description.
 */
public class CardModel {

    private String title;
    private String description;
    private Bitmap cardImage;

    public CardModel(String title, String description, Bitmap cardImage) {
        this.title = title;
        this.description = description;
        this.cardImage = cardImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getCardImage() {
        return cardImage;
    }
}
