/*
 * Stand-in for MuPDF's reader activity (a native renderer that cannot be built here): a plain
 * reader of the PDF given as intent data. It counts the PDF's page objects (no rendering) and
 * shows "Page N of M" with previous/next, a bookmark button (favPage) and a share button
 * (sharePage), both given the page number from 1; every page change calls updatePageNumView with
 * the page index from 0. A tap on the page opens TextInteractiveClickDialog for the "articleID"
 * extra. The "favPage" extra (page number from 1) is the first page shown after a launch by the
 * app, which sets firstTime before each launch.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.texttospeech.TextInteractiveClickDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFActivity extends Activity {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\r?\n");

    public static boolean firstTime;
    private int pageCount;
    private int current;
    private TextView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mupdf_reader);
        pageView = findViewById(R.id.pageView);
        try {
            pageCount = countPages(new File(getIntent().getData().getPath()));
        } catch (IOException e) {
            pageCount = 0; // unreadable: shown as a document without pages
        }
        if (pageCount == 0) {
            Toast.makeText(this, R.string.mupdf_cannot_open, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        findViewById(R.id.previousButton).setOnClickListener(v -> showPage(current - 1));
        findViewById(R.id.nextButton).setOnClickListener(v -> showPage(current + 1));
        findViewById(R.id.favButton).setOnClickListener(v -> favPage(current + 1));
        findViewById(R.id.shareButton).setOnClickListener(v -> sharePage(current + 1));
        pageView.setOnClickListener(v -> openArticle(current, v.getId()));
        int start = savedInstanceState != null ? savedInstanceState.getInt("page")
                : firstTime ? getIntent().getIntExtra("favPage", 1) - 1 : 0;
        firstTime = false;
        showPage(start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", current);
    }

    /** The bookmark button was tapped on this page (from 1). */
    public void favPage(int page) {
    }

    /** The share button was tapped on this page (from 1). */
    public void sharePage(int page) {
    }

    public void updatePageNumView(int index) {
        pageView.setText(getString(R.string.mupdf_page_of, index + 1, pageCount));
    }

    /** Shows the page at this index, kept within the document. */
    private void showPage(int index) {
        current = Math.max(0, Math.min(index, pageCount - 1));
        updatePageNumView(current);
    }

    /** The dialog's page view goes back to the tapped page; its play button opens the article itself. */
    private void openArticle(final int page, int layoutId) {
        new TextInteractiveClickDialog(this, getIntent().getStringExtra("articleID"), layoutId,
                new TextInteractiveClickDialog.Callbacks() {
                    @Override
                    public void onPageviewPressed() {
                        showPage(page);
                    }

                    @Override
                    public void onListenPressed() {
                    }

                    @Override
                    public void onPlayPressed(int id) {
                    }
                }).show();
    }

    /** Counts the page objects (/Type /Page), in the file and in its compressed object streams. */
    static int countPages(File file) throws IOException {
        byte[] pdf = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(pdf);
        }
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        int pages = count(text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            int end = text.indexOf("endstream", stream.end());
            if (end > 0) {
                pages += count(inflate(pdf, stream.end(), end - stream.end()));
            }
        }
        return pages;
    }

    private static int count(String text) {
        int n = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            n++;
        }
        return n;
    }

    /** The stream's bytes inflated, or "" when they are not Flate data. */
    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while (!inflater.finished() && (n = inflater.inflate(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
    }
}
