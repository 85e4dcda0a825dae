// Stand-in for the Baidu map SDK's OnGetSuggestionResultListener (the SDK is not available from
// a registry): receives the answer to SuggestionSearch.requestSuggestion.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
