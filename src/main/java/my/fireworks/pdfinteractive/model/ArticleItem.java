package my.fireworks.pdfinteractive.model;

/**
 * One article of a paper as the article view shows it: its text, its box on the page and the page.
 */
public class ArticleItem {

    private final String interactionId;
    private final String parentInteractionId;
    private final String section;
    private final String title;
    private final String description;
    private final float posX, posY, posW, posH;
    private final String imageTitle;
    private final String pageImage;
    private final String articleBGImage;
    private final int pageNo;

    public ArticleItem(String interactionId, String parentInteractionId, String section, String title, String description,
                       float posX, float posY, float posW, float posH, String imageTitle, String pageImage,
                       String articleBGImage, int pageNo) {
        this.interactionId = interactionId;
        this.parentInteractionId = parentInteractionId;
        this.section = section;
        this.title = title;
        this.description = description;
        this.posX = posX;
        this.posY = posY;
        this.posW = posW;
        this.posH = posH;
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
