/*
 * Fetches news items from an RSS feed off the main thread and reports to a TaskListener.
 * onTaskStarted runs before the download and onTaskFinished receives the resulting list, both on
 * the UI thread as AsyncTask schedules them.
 */
package com.ralnolin.oncefutbol.async;

import android.os.AsyncTask;

import com.ralnolin.oncefutbol.listeners.TaskListener;
import com.ralnolin.oncefutbol.parser.NoticiaRSS;
import com.ralnolin.oncefutbol.parser.RssReader;

import java.util.ArrayList;
import java.util.List;

public class AsyncNoticias extends AsyncTask<String, Void, List<NoticiaRSS>> {
    private TaskListener taskListener;

    public AsyncNoticias(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        taskListener.onTaskStarted();
    }

    @Override
    protected List<NoticiaRSS> doInBackground(String... uri) {
        // Starts empty, so if reading fails the catch below still lets the listener receive an
        // empty list. The same happens if execute was called with no URL, because uri[0] then
        // throws.
        List<NoticiaRSS> rssFeedModel = new ArrayList<>();
        try {
            RssReader rssReader = new RssReader(uri[0]);
            rssFeedModel = rssReader.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rssFeedModel;
    }

    @Override
    protected void onPostExecute(List<NoticiaRSS> result) {
        super.onPostExecute(result);
        taskListener.onTaskFinished(result);
    }
}
