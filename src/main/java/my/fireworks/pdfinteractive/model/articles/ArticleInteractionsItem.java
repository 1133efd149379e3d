/*
 * Gson fills these fields from the JSON keys named in each @SerializedName, and the getters expose
 * them read-only. Nothing here checks or converts the values. A key missing from the reply leaves
 * its String or List null.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One article on a page; pos_* give its box as fractions of the page.
 */
public class ArticleInteractionsItem {

    @SerializedName("interaction_id")
    private String interactionId;

    @SerializedName("parent_interaction_id")
    private String parentInteractionId;

    @SerializedName("section")
    private String section;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * The four box floats default to 0 when their keys are missing, which reads the same as a
     * zero-sized box at the page's origin.
     */
    @SerializedName("pos_x")
    private float posX;

    @SerializedName("pos_y")
    private float posY;

    @SerializedName("pos_w")
    private float posW;

    @SerializedName("pos_h")
    private float posH;

    @SerializedName("image_title")
    private String imageTitle;

    /**
     * images is whatever list Gson built, and it is null when the key is absent or null, so check
     * it before iterating.
     */
    @SerializedName("images")
    private List<String> images;

    public String getInteractionId() {
        return interactionId;
    }

    public String getParentInteractionId() {
        return parentInteractionId;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosW() {
        return posW;
    }

    public float getPosH() {
        return posH;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public List<String> getImages() {
        return images;
    }
}
