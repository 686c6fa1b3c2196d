/*
 * A single enum instance loads the FAQ list from the asset GarriMex/faq.json and answers lookups
 * by content id and by title text; every method locks the instance.
 */
package net.garrimex.data.localize.data;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.model.faq.FaqContentEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public enum FaqHelper {
    INSTANCE;

    private final List<FaqContentEntity> faqs = new ArrayList<>();

    public synchronized void load(Context context) {
        // A list left empty by a failed or empty read is read again on the next call; a read that
        // fails midway keeps its first entries and is never retried.
        if (!faqs.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open("GarriMex/faq.json")) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject faq = array.getJSONObject(i);
                // Each item needs the string fields faqMainId, contentId and title, or the read
                // stops there.
                faqs.add(new FaqContentEntity(faq.getString("faqMainId"), faq.getString("contentId"), faq.getString("title")));
            }
        } catch (Exception e) {
            GarriMexLogger.error("FaqHelper load", e);
        }
    }

    public synchronized FaqContentEntity getFaqById(String contentId) {
        for (FaqContentEntity faq : faqs) {
            if (faq.getContentId().equals(contentId)) {
                return faq;
            }
        }
        return null;
    }

    /** The titles that contain the text, ignoring case and surrounding blanks. */
    public synchronized List<String> getTitlesMatching(String text) {
        // Blank or empty text matches every title.
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<String> titles = new ArrayList<>();
        for (FaqContentEntity faq : faqs) {
            if (faq.getTitle().toLowerCase(Locale.ROOT).contains(wanted)) {
                titles.add(faq.getTitle());
            }
        }
        return titles;
    }
}
