/*
 * Two Robolectric tests of the interactive article flow and of InteractiveViewModel's lookups. The
 * first test fetches the magazine details from StubBackend and builds a model from them to get the
 * expected values. It then opens the reader on a small PDF, taps through to the article activity
 * and checks its title and section against that model. Next it starts listening, recreates the
 * speech activity and sends its page result back to the article activity. The second test builds a
 * model from an inline JSON to check the fallbacks for unknown ids, missing articles and empty
 * images.
 */
package my.fireworks.pdfinteractive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.artifex.mupdfdemo.texttospeech.InteractiveTextToSpeechActivity;
import com.artifex.mupdfdemo.texttospeech.TextSpeechObject;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.SinChewMuActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;
import my.fireworks.pdfinteractive.viewmodel.InteractiveViewModel;

/** J9: from the reader to an article of the server's data, then listening and back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PDFInteractiveActivityTest {

    @Test
    public void theReadersArticleComesFromTheServerAndListeningGoesBackToItsPage() throws Exception {
        StubBackend backend = StubBackend.start();
        String paper = StubBackend.bookId(0, 1);
        // The model parsed straight from the endpoint is only the expected side; the activities
        // below load and show their own data.
        InteractiveViewModel served = new InteractiveViewModel(new Gson().fromJson(
                backend.get("/epaper/e-commerce/api_v3/magazine_details.php?magId=" + paper), InteractionDetailsResponse.class));
        // The same id goes to the reader as the "articleID" extra, so this index is where the
        // article activity should open.
        int tapped = served.getArticleIndexId(paper + "_2_1");
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Two "/Type /Page" objects and no "stream" keyword, so the reader counts two pages
            // instead of finishing for a page count of 0. ISO-8859-1 writes one byte per char.
            out.write("%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n2 0 obj <</Type /Page>> endobj\n".getBytes("ISO-8859-1"));
        }

        Activity reader = Robolectric.buildActivity(SinChewMuActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SinChewMuActivity.class).setData(Uri.fromFile(pdf)).putExtra("bookID", paper).putExtra("articleID", paper + "_2_1")).setup().get();
        reader.findViewById(R.id.pageView).performClick();
        // Only the dialog's play button starts an activity; getNextStartedActivity then supplies
        // that intent to the article build.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_play).performClick();
        PDFInteractiveActivity article = Robolectric.buildActivity(PDFInteractiveActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        TextView title = article.findViewById(R.id.interactive_title);
        // The title fills in asynchronously, so comparing before it is non-empty would see "".
        StubBackend.await(() -> title.getText().length() > 0);
        assertEquals(served.getArticles().get(tapped).getTitle(), title.getText().toString());
        assertEquals(served.getArticles().get(tapped).getSection(), ((TextView) article.findViewById(R.id.interactive_section)).getText().toString());
        // Next moves one article on, so the test needs tapped + 1 to be within the list.
        article.findViewById(R.id.interactive_next).performClick();
        assertEquals(served.getArticles().get(tapped + 1).getTitle(), title.getText().toString());

        article.findViewById(R.id.interactive_listen).performClick();
        Intent listen = shadowOf(article).getNextStartedActivity();
        ArrayList<TextSpeechObject> spoken = listen.getParcelableArrayListExtra("textspeechobject_lst");
        // Every article is passed for speech, and the start index is the article now shown (tapped
        // + 1).
        assertEquals(served.getArticles().size(), spoken.size());
        assertEquals(tapped + 1, listen.getIntExtra("textspeechobject_idx", -1));
        // a restored process rebuilds the pages through the fragment manager
        InteractiveTextToSpeechActivity tts = Robolectric.buildActivity(InteractiveTextToSpeechActivity.class, listen).setup().recreate().get();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the page at position tapped + 1.
        View page = tts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + (tapped + 1)).getView();
        assertEquals(spoken.get(tapped + 1).getMessage(), shadowOf((WebView) page.findViewById(R.id.tso_text)).getLastLoadDataWithBaseURL().data);
        tts.findViewById(R.id.btn_more_options).performClick();
        // Item 2 is the third option; the test expects it to set a result carrying "switchToPage".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent result = shadowOf(tts).getResultIntent();
        assertEquals(spoken.get(tapped + 1).getPage(), result.getIntExtra("switchToPage", -1));
        // The result goes back with the original listen intent, and the article activity must
        // finish on it.
        shadowOf(article).receiveResult(listen, Activity.RESULT_OK, result);
        assertTrue(article.isFinishing());
    }

    @Test
    public void unknownIdsGiveTheFirstArticleAndSectionsDropArticlesThatAreMissing() {
        // One page with article "a" (no images) and "b" (one image); section "News" lists "gone",
        // which matches no article, and "b".
        InteractiveViewModel model = new InteractiveViewModel(new Gson().fromJson("{\"pages\":[{\"page_no\":1,\"article_interactions\":["
                + "{\"interaction_id\":\"a\",\"images\":[]},{\"interaction_id\":\"b\",\"images\":[\"b.png\"]}]}],"
                + "\"sections\":[{\"section\":\"News\",\"related_contents\":[{\"article_interaction_id\":\"gone\"},"
                + "{\"article_interaction_id\":\"b\"}]}]}", InteractionDetailsResponse.class));
        // An id that matches nothing falls back to index 0 for both articles and sections.
        assertEquals(0, model.getArticleIndexId("unknown"));
        assertEquals(0, model.getSectionIndexFromArticleId("unknown"));
        // "gone" is dropped, so only "b" is left in the section.
        assertEquals(1, model.getSections().get(0).getArticleItems().size());
        // The section holds the same article object as the list, not a copy.
        assertSame(model.getArticles().get(1), model.getSections().get(0).getArticleItems().get(0));
        assertEquals("b.png", model.getArticles().get(1).getArticleBGImage());
        // An empty images list gives "" rather than null.
        assertEquals("", model.getArticles().get(0).getArticleBGImage());
    }
}
