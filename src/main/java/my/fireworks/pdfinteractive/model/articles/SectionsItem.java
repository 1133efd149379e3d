package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A section of a paper and the articles in it.
 */
public class SectionsItem {

    @SerializedName("section")
    private String section;

    @SerializedName("related_contents")
    private List<RelatedContentsItem> relatedContents;

    public String getSection() {
        return section;
    }

    public List<RelatedContentsItem> getRelatedContents() {
        return relatedContents;
    }
}
