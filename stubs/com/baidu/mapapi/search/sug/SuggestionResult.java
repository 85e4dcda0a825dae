// Stand-in for the Baidu map SDK's SuggestionResult (the SDK is not available from a registry):
// the places that matched a suggestion request.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Wraps the match list that SuggestionSearch builds for each request, without copying it; each
 * SuggestionInfo's fields are final and are set only through its package-private constructor.
 */
public class SuggestionResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {

        private final String key;
        private final String address;
        private final String city;
        private final String district;
        private final String uid;
        private final String tag;
        private final LatLng pt;

        SuggestionInfo(String key, String address, String city, String district, String uid,
                       String tag, LatLng pt) {
            this.key = key;
            this.address = address;
            this.city = city;
            this.district = district;
            this.uid = uid;
            this.tag = tag;
            this.pt = pt;
        }

        public String getKey() {
            return key;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getUid() {
            return uid;
        }

        public String getTag() {
            return tag;
        }

        public LatLng getPt() {
            return pt;
        }
    }
}
