package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paper (page_no counts from 1) with the articles on it.
 */
public class PagesItem {

    @SerializedName("page_no")
    private int pageNo;

    @SerializedName("page_image")
    private String pageImage;

    @SerializedName("article_interactions")
    private List<ArticleInteractionsItem> articleInteractions;

    public int getPageNo() {
        return pageNo;
    }

    public String getPageImage() {
        return pageImage;
    }

    public List<ArticleInteractionsItem> getArticleInteractions() {
        return articleInteractions;
    }
}
