/*
 * Turns an interaction details response into display-ready lists once, at construction. Each
 * page's article interactions become ArticleItem objects, kept in page order and then interaction
 * order. Each response section then becomes a SectionItem holding the already-built articles its
 * related contents point to. Two lookups map an article's interaction id to its position in the
 * article list or the section list.
 */
package my.fireworks.pdfinteractive.viewmodel;

import java.util.ArrayList;

import my.fireworks.pdfinteractive.model.ArticleItem;
import my.fireworks.pdfinteractive.model.SectionItem;
import my.fireworks.pdfinteractive.model.articles.ArticleInteractionsItem;
import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;
import my.fireworks.pdfinteractive.model.articles.PagesItem;
import my.fireworks.pdfinteractive.model.articles.RelatedContentsItem;
import my.fireworks.pdfinteractive.model.articles.SectionsItem;

public class InteractiveViewModel {
    private ArrayList<ArticleItem> articles = new ArrayList<>();
    private ArrayList<SectionItem> sections = new ArrayList<>();
    private InteractionDetailsResponse interactionDetailsResponse;

    public InteractiveViewModel(InteractionDetailsResponse interactionDetailsResponse) {
        this.interactionDetailsResponse = interactionDetailsResponse;
        // Sections are filled from inside generateArticles, so both lists are complete before any
        // getter is called.
        generateArticles();
    }

    public String getReleaseDate() {
        return interactionDetailsResponse.getPublishDate();
    }

    public String getBookId() {
        return interactionDetailsResponse.getMagId();
    }

    public ArrayList<ArticleItem> getArticles() {
        return articles;
    }

    public ArrayList<SectionItem> getSections() {
        return sections;
    }

    public InteractionDetailsResponse getInteractionDetailsResponse() {
        return interactionDetailsResponse;
    }

    private void generateArticles() {
        if(interactionDetailsResponse.getPages() != null) {
            for (int i = 0; i < interactionDetailsResponse.getPages().size(); i++) {
                PagesItem pi = interactionDetailsResponse.getPages().get(i);
                for (int j = 0; j < pi.getArticleInteractions().size(); j++) {
                    ArticleInteractionsItem ai = pi.getArticleInteractions().get(j);
                    ArticleItem article;
                    // The background image is the interaction's first image, or an empty string
                    // when it has none.
                    String articleBGImage = "";
                    if (ai.getImages().size() != 0) {
                        articleBGImage = ai.getImages().get(0);
                    }
                    article = new ArticleItem(ai.getInteractionId(), ai.getParentInteractionId(), ai.getSection(),
                            ai.getTitle(), ai.getDescription(), ai.getPosX(), ai.getPosY(),
                            ai.getPosW(), ai.getPosH(), ai.getImageTitle(),
                            pi.getPageImage(), articleBGImage, pi.getPageNo());
                    articles.add(article);
                }
            }
        }
        // This runs only after the loop because section lookups search the finished article list;
        // it also runs when pages is null, giving sections with no articles.
        generateSections();
    }

    private void generateSections() {
        if(interactionDetailsResponse.getSections()!= null) {
            for (SectionsItem si : interactionDetailsResponse.getSections()) {
                // This local list hides the field of the same name, so the lookup below still
                // searches the full article list.
                ArrayList<ArticleItem> articles = new ArrayList<>();
                for (RelatedContentsItem rc : si.getRelatedContents()) {
                    ArticleItem ao = getArticleById(rc.getArticleInteractionId());
                    // Related contents whose id matches no built article are dropped, so a section
                    // can end up empty.
                    if(ao != null) {
                        articles.add(ao);
                    }
                }
                sections.add(new SectionItem(si.getSection(), articles));
            }
        }
    }

    private ArticleItem getArticleById(String articleInteractionId) {
        for(ArticleItem oa : articles) {
            // With duplicate interaction ids, the earliest article in page order wins.
            if(oa.getInteractionId().equals(articleInteractionId))
                return oa;
        }
        return null;
    }

    public int getArticleIndexId(String articleId) {
        for(int i = 0; i < articles.size(); i++) {
            if(articles.get(i).getInteractionId().equals(articleId)) {
                return i;
            }
        }
        // An unknown id returns 0, the same as a match on the first article.
        return 0;
    }

    public int getSectionIndexFromArticleId(String articleId) {
        for(int i = 0; i < sections.size(); i++) {
            ArrayList<ArticleItem> articles = sections.get(i).getArticleItems();
            for(int j = 0; j < articles.size(); j++) {
                if(articles.get(j).getInteractionId().equals(articleId))
                    return i;
            }
        }
        // An unknown id gives 0; an article listed in several sections gives the lowest section
        // index.
        return 0;
    }
}
