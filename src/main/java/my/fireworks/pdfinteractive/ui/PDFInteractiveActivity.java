/*
 * Fetches the paper named by the MAGAZINE_ID extra, wraps the reply in InteractiveViewModel and
 * shows the article named by the ARTICLE_ID extra. The index field is the shared cursor into
 * viewModel.getArticles(). show moves it, previous and next step it by one, chooseSection jumps to
 * a section's first article, and listen passes the whole list with the cursor to the
 * text-to-speech screen. Each article's image is downloaded into the cache directory under a name
 * built from its URL.
 */
package my.fireworks.pdfinteractive.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.texttospeech.InteractiveTextToSpeechActivity;
import com.artifex.mupdfdemo.texttospeech.TextSpeechObject;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.ArrayList;

import my.fireworks.pdfinteractive.model.ArticleItem;
import my.fireworks.pdfinteractive.model.SectionItem;
import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;
import my.fireworks.pdfinteractive.network.calls.AuthInterceptor;
import my.fireworks.pdfinteractive.viewmodel.InteractiveViewModel;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the articles of a paper one at a time (title, section, image, text), starting at the chosen
 * one, with previous/next and a choice of section; "listen" reads them in InteractiveTextToSpeechActivity.
 */
public class PDFInteractiveActivity extends Activity {

    public static String MAGAZINE_ID = "magazineId";
    public static String ARTICLE_ID = "articleId";
    /**
     * Lets onActivityResult tell the text-to-speech screen's result apart from any other.
     */
    private static final int LISTEN_REQUEST_CODE = 1;

    private InteractiveViewModel viewModel;
    /**
     * Position in viewModel.getArticles() of the article on screen; only show assigns it, and only
     * ever an in-range value.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_interactive);
        // show ignores an out-of-range index, so previous on the first article and next on the
        // last do nothing.
        findViewById(R.id.interactive_previous).setOnClickListener(v -> show(index - 1));
        findViewById(R.id.interactive_next).setOnClickListener(v -> show(index + 1));
        findViewById(R.id.interactive_sections).setOnClickListener(v -> chooseSection());
        findViewById(R.id.interactive_listen).setOnClickListener(v -> listen());

        // newBuilder keeps ApiClient's base URL, main-thread callback executor and Gson converter
        // but swaps in a client whose only interceptor is AuthInterceptor, so the callbacks below
        // run on the main thread.
        ApiClient.INSTANCE.dashboardInfo().newBuilder()
                .client(new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(this)).build()).build()
                .create(ApiServices.class).getCurrentEpaperData(getIntent().getStringExtra(MAGAZINE_ID))
                .enqueue(new Callback<InteractionDetailsResponse>() {
                    @Override
                    public void onResponse(Call<InteractionDetailsResponse> call, Response<InteractionDetailsResponse> response) {
                        if (response.body() != null) {
                            viewModel = new InteractiveViewModel(response.body());
                        }
                        // A null body, which Retrofit gives for an error status, and a paper
                        // without articles both go to onFailure with a null Throwable; that shows
                        // a toast and closes the screen.
                        if (viewModel == null || viewModel.getArticles().isEmpty()) {
                            onFailure(call, null);
                            return;
                        }
                        show(viewModel.getArticleIndexId(getIntent().getStringExtra(ARTICLE_ID)));
                    }

                    @Override
                    public void onFailure(Call<InteractionDetailsResponse> call, Throwable t) {
                        Toast.makeText(PDFInteractiveActivity.this, R.string.interactive_load_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void show(int i) {
        ArrayList<ArticleItem> articles = viewModel.getArticles();
        if (i < 0 || i >= articles.size()) {
            return;
        }
        // index is set before the image download starts, so the completion callback can check
        // whether the user has moved on.
        index = i;
        final ArticleItem article = articles.get(i);
        ((TextView) findViewById(R.id.interactive_section)).setText(article.getSection());
        ((TextView) findViewById(R.id.interactive_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.interactive_text)).setText(Html.fromHtml(article.getDescription()));
        final ImageView image = findViewById(R.id.interactive_image);
        // Clears the previous article's picture so it does not stay up while the new one
        // downloads, or when the new article has no image.
        image.setImageDrawable(null);
        final File file = imageFile(article);
        if (file != null) {
            PRDownloader.download(article.getArticleBGImage(), file.getParent(), file.getName()).build().start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    // Identity check: if the user moved from article 3 to article 4 before article
                    // 3's image arrived, the article at index 4 is not this one and the bitmap is
                    // dropped.
                    if (viewModel.getArticles().get(index) == article) {
                        image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    }
                }

                @Override
                public void onError(Error error) {
                }
            });
        }
    }

    /** Where an article's image is kept once fetched; null when it has none. */
    private File imageFile(ArticleItem article) {
        String url = article.getArticleBGImage();
        // The same URL always maps to the same file; for example, a URL whose hashCode is -1
        // becomes "interactive-ffffffff". An empty URL means the article has no image.
        return url.isEmpty() ? null : new File(getCacheDir(), "interactive-" + Integer.toHexString(url.hashCode()));
    }

    private void chooseSection() {
        final ArrayList<SectionItem> sections = viewModel.getSections();
        String[] names = new String[sections.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sections.get(i).getSection();
        }
        // Pre-selects the section of the article on screen. Picking a section dismisses the dialog
        // and jumps to that section's first article, or stays put if the section is empty.
        int current = viewModel.getSectionIndexFromArticleId(viewModel.getArticles().get(index).getInteractionId());
        new AlertDialog.Builder(this).setSingleChoiceItems(names, current, (dialog, which) -> {
            dialog.dismiss();
            ArrayList<ArticleItem> items = sections.get(which).getArticleItems();
            if (!items.isEmpty()) {
                show(viewModel.getArticleIndexId(items.get(0).getInteractionId()));
            }
        }).show();
    }

    private void listen() {
        ArrayList<TextSpeechObject> list = new ArrayList<>();
        for (ArticleItem article : viewModel.getArticles()) {
            // The path is where the image is or will be cached, so for articles never shown it may
            // not exist yet; it is "" when the article has no image.
            File file = imageFile(article);
            list.add(new TextSpeechObject(article.getTitle(), article.getDescription(), article.getSection(),
                    viewModel.getReleaseDate(), article.getImageTitle(), file == null ? "" : file.getPath(),
                    article.getPageNo(), article.getPageImage()));
        }
        Intent intent = new Intent(this, InteractiveTextToSpeechActivity.class);
        intent.putParcelableArrayListExtra("textspeechobject_lst", list);
        // The list is built in getArticles() order, so index points the listener at the article
        // now on screen.
        intent.putExtra("textspeechobject_idx", index);
        startActivityForResult(intent, LISTEN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener asked for the page view: back to the reader.
        if (requestCode == LISTEN_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.hasExtra("switchToPage")) {
            finish();
        }
    }
}
