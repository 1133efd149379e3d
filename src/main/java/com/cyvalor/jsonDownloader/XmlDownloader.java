/*
 * Runs one HTTP GET off the main thread and pull-parses the reply. Each non-whitespace text node
 * is trimmed and filed under the name of the latest start tag, so repeated elements such as
 * several "file" entries pile up in document order in one list. onPostExecute passes the map to
 * XmlDownloaderCallBack. It passes null, which comes from a non-200 status or any exception, to
 * XmlDownloaderCallBackFail as "fail". Either callback may be left unset, and it is then skipped.
 */
package com.cyvalor.jsonDownloader;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the XML file list of one issue and hands the text of its elements, grouped by tag name
 * ("folder", "file"), to XmlDownloaderCallBack; a failed request goes to XmlDownloaderCallBackFail.
 */
public class XmlDownloader extends AsyncTask<String, Void, HashMap<String, ArrayList<String>>> {
    public static String XML_DOWNLOAD_STATE_FAIL = "fail";

    private XmlDownloaderCallBack callBack;
    private XmlDownloaderCallBackFail callBackFail;

    public interface XmlDownloaderCallBack {
        void onFinshDownload(HashMap<String, ArrayList<String>> resultMap);
    }

    public interface XmlDownloaderCallBackFail {
        void onFinshDownloadFail(String downLoadState);
    }

    public void setXmlDownloaderCallBack(XmlDownloaderCallBack callBack) {
        this.callBack = callBack;
    }

    public void setXmlDownloaderCallBackFail(XmlDownloaderCallBackFail callBackFail) {
        this.callBackFail = callBackFail;
    }

    @Override
    protected HashMap<String, ArrayList<String>> doInBackground(String... urls) {
        HashMap<String, ArrayList<String>> resultMap = new HashMap<>();
        try {
            // Only urls[0] is fetched; any further arguments are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 returns null, which onPostExecute reports as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // tag is never reset on end tags, so in <a><b>x</b>y</a> both "x" and "y" land under
            // "b".
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    if (!resultMap.containsKey(tag))
                        resultMap.put(tag, new ArrayList<String>());
                    resultMap.get(tag).add(parser.getText().trim());
                }
            }
            in.close();
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<String>> resultMap) {
        // An empty map, from a document with no text, still counts as success.
        if (resultMap != null) {
            if (callBack != null)
                callBack.onFinshDownload(resultMap);
        } else if (callBackFail != null) {
            callBackFail.onFinshDownloadFail(XML_DOWNLOAD_STATE_FAIL);
        }
    }
}
