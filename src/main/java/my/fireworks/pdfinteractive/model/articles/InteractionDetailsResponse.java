/*
 * Gson maps the reply's top-level keys onto these fields. pages lists each page with its articles,
 * and sections names which article ids belong to each section, so an article can be reached by
 * page or by section. Missing keys leave the fields null.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of magazine_details.php: the articles of a paper, page by page, and its sections.
 */
public class InteractionDetailsResponse {

    @SerializedName("mag_id")
    private String magId;

    @SerializedName("publish_date")
    private String publishDate;

    @SerializedName("pages")
    private List<PagesItem> pages;

    @SerializedName("sections")
    private List<SectionsItem> sections;

    public String getMagId() {
        return magId;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public List<PagesItem> getPages() {
        return pages;
    }

    public List<SectionsItem> getSections() {
        return sections;
    }
}
