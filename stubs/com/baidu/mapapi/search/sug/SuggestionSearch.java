// Stand-in for the Baidu map SDK's SuggestionSearch (the SDK is not available from a registry):
// searches the place list in SuggestionPlaces for the request's city and keyword (any of its
// space-separated words, case-insensitive, in the place's name, address or tag) and answers the
// listener on the main looper. destroy() drops the listener and any pending answer.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        SuggestionResult result = new SuggestionResult(search(option.keyword, option.city));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static List<SuggestionResult.SuggestionInfo> search(String keyword, String city) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String[] words = keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (SuggestionResult.SuggestionInfo place : SuggestionPlaces.PLACES) {
            if (city != null && !city.isEmpty()
                    && !place.getCity().startsWith(city) && !city.startsWith(place.getCity())) {
                continue;
            }
            String text = (place.getKey() + " " + place.getAddress() + " " + place.getTag())
                    .toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (text.contains(word)) {
                    found.add(place);
                    break;
                }
            }
        }
        return found;
    }
}
