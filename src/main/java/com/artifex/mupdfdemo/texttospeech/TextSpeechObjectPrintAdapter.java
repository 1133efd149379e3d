/*
 * Implements the print framework's two steps. onLayout keeps the chosen attributes and reports a
 * document named after the title with no page count. onWrite then lays the title and the plain
 * message text out as one StaticLayout and slices it into page-high windows. The attributes field
 * links the two calls, so onWrite relies on onLayout having run first.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints an article: its title and text, laid out over as many pages as they take.
 */
public class TextSpeechObjectPrintAdapter extends PrintDocumentAdapter {

    private final Context context;
    private final TextSpeechObject tso;
    private PrintAttributes attributes;

    public TextSpeechObjectPrintAdapter(Context context, TextSpeechObject tso) {
        this.context = context;
        this.tso = tso;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        attributes = newAttributes;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // No page count is set, so the framework learns it from the written PDF. Passing true says
        // the layout changed, which leads the framework to call onWrite.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(tso.getTitle() + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        // Html.fromHtml parses the message markup and toString drops the styling, so only plain
        // characters are laid out.
        String text = tso.getTitle() + "\n\n" + Html.fromHtml(tso.getMessage()).toString();
        StaticLayout layout = null;
        int top = 0;
        // The layout is built on the first page only, because its width comes from that page's
        // content rect. The null test makes the loop run at least once, and it ends when top
        // reaches the layout's total height.
        for (int n = 0; layout == null || top < layout.getHeight(); n++) {
            PdfDocument.Page page = document.startPage(n);
            Rect content = page.getInfo().getContentRect();
            if (layout == null) {
                layout = new StaticLayout(text, paint, content.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            }
            // Each page ends on a line boundary.
            int bottom = top + content.height() >= layout.getHeight() ? layout.getHeight()
                    : layout.getLineTop(layout.getLineForVertical(top + content.height()));
            // A single line taller than the page makes getLineTop return top again. Forcing a full
            // page height here keeps the loop advancing instead of drawing the same slice forever.
            if (bottom <= top) {
                bottom = top + content.height();
            }
            Canvas canvas = page.getCanvas();
            // Shifting up by top puts layout y=top at the content rect's top edge, and clipRect,
            // in layout coordinates, hides what lies past bottom. For example, with 700px of
            // content and 20px lines, page 0 shows 0 to 700 and page 1 starts at 700.
            canvas.translate(content.left, content.top - top);
            canvas.clipRect(0, top, content.width(), bottom);
            layout.draw(canvas);
            document.finishPage(page);
            top = bottom;
        }
        try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            document.writeTo(out);
            // Reports all pages, whatever ranges were requested, because every slice of the layout
            // went into the PDF.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
        } finally {
            // Closing in finally releases the document whether the write succeeded or failed.
            document.close();
        }
    }
}
