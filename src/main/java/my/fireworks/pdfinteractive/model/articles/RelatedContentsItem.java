package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

/**
 * An article of a section, by its interaction id.
 */
public class RelatedContentsItem {

    @SerializedName("article_interaction_id")
    private String articleInteractionId;

    public String getArticleInteractionId() {
        return articleInteractionId;
    }
}
