package my.fireworks.pdfinteractive.model;

/**
 * One article of a paper as the article view shows it: its text, images and page. The parent id and
 * the box on the page that the view model passes are not kept: nothing shows them.
 */
public class ArticleItem {

    private final String interactionId;
    private final String section;
    private final String title;
    private final String description;
    private final String imageTitle;
    private final String pageImage;
    private final String articleBGImage;
    private final int pageNo;

    public ArticleItem(String interactionId, String parentInteractionId, String section, String title, String description,
                       float posX, float posY, float posW, float posH, String imageTitle, String pageImage,
                       String articleBGImage, int pageNo) {
        this.interactionId = interactionId;
        this.section = section;
        this.title = title;
        this.description = description;
        this.imageTitle = imageTitle;
        this.pageImage = pageImage;
        this.articleBGImage = articleBGImage;
        this.pageNo = pageNo;
    }

    public String getInteractionId() {
        return interactionId;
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

    public String getImageTitle() {
        return imageTitle;
    }

    public String getPageImage() {
        return pageImage;
    }

    public String getArticleBGImage() {
        return articleBGImage;
    }

    public int getPageNo() {
        return pageNo;
    }
}
