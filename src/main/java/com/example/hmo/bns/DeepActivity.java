/*
 * Resolves a link from the launching intent, on a background thread, into an intent for the news
 * item or topic it names, then starts that screen and finishes. Before resolving, it sets the
 * Tools.K_DEEP_DEFERRED preference to true.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;

import java.util.List;

/**
 * Opens what a deferred deep link ("splashDeepLink") names: .../news/ID (optional ?city=N) opens
 * the news item, .../topic/ID the topic, both with "deep"="ok". Anything else opens the dashboard.
 */
public class DeepActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        Tools.prefs(this).edit().putBoolean(Tools.K_DEEP_DEFERRED, true).apply();
        new openLinkTask(getIntent().getStringExtra("splashDeepLink")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class openLinkTask extends AsyncTask<String, Integer, Intent> {
        private final String link;

        openLinkTask(String link) {
            this.link = link;
        }

        @Override
        protected Intent doInBackground(String... strings) {
            try {
                Uri uri = Uri.parse(link);
                List<String> path = uri.getPathSegments();
                // The last two path segments give the kind and the id, so .../news/42 means kind
                // news and id 42. A missing segment or a non-numeric id throws and falls through
                // to the dashboard.
                String kind = path.get(path.size() - 2);
                int id = Integer.parseInt(path.get(path.size() - 1));
                Intent intent;
                if (kind.equals("topic")) {
                    intent = new Intent(DeepActivity.this, NewsTopicActivity.class);
                    intent.putExtra("topic", DAOG2.getTopicData(DeepActivity.this, id));
                } else {
                    News news = DAOG2.getNewsDetails(id, DeepActivity.this, false, true);
                    intent = new Intent(DeepActivity.this, Tools.classTogo(news));
                    intent.putExtra("news", news);
                    intent.putExtra("deferredDeepLink", "ok");
                    intent.putExtra("city", uri.getQueryParameter("city"));
                }
                intent.putExtra("deep", "ok");
                return intent;
            } catch (Exception e) {
                // Any exception while resolving opens the dashboard instead.
                return new Intent(DeepActivity.this, DashboardActivity.class);
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            startActivity(intent);
            // finish removes this loading screen, so Back does not return to it.
            finish();
        }
    }
}
