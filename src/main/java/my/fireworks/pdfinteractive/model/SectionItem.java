package my.fireworks.pdfinteractive.model;

import java.util.ArrayList;

/**
 * A section of a paper and its articles, in page order.
 */
public class SectionItem {

    private final String section;
    private final ArrayList<ArticleItem> articleItems;

    public SectionItem(String section, ArrayList<ArticleItem> articleItems) {
        this.section = section;
        this.articleItems = articleItems;
    }

    public String getSection() {
        return section;
    }

    public ArrayList<ArticleItem> getArticleItems() {
        return articleItems;
    }
}
