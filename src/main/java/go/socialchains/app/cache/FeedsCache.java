/*
 * Holds a LiveData that reports the progress and result of creating a post. It also stores the
 * feed list as JSON in a private SharedPreferences file named FEEDS_CACHE, so the list can be read
 * back later.
 */
package go.socialchains.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.modal.viewFeeds.FeedsItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

public class FeedsCache {

    static FeedsCache instance=new FeedsCache();

    /**
     * The Triple holds progress, a done flag and the item. Progress updates carry false and a null
     * item, a finished post carries 0, true and the item, and null means nothing is pending.
     */
    MutableLiveData<Triple<Integer, Boolean, FeedsItem>> _newFeedResponse = new MutableLiveData<>(null);

    public static synchronized FeedsCache getInstance() {
        if(instance==null){
            instance=new FeedsCache();
        }
        return instance;
    }

    public MutableLiveData<Triple<Integer, Boolean, FeedsItem>> getNewFeed() {
        return _newFeedResponse;
    }

    /**
     * A created post is a FeedsItem.
     */
    public void setNewFeed(postFeeds response) {
        if(response==null){
            _newFeedResponse.postValue(null);

        }else {
            _newFeedResponse.postValue(new Triple<Integer, Boolean, FeedsItem>(0,true,response));
        }
    }
    public void setNewFeedItem(FeedsItem response) {
        if(response==null){
            _newFeedResponse.postValue(null);

        }else {
            _newFeedResponse.postValue(new Triple<Integer, Boolean, FeedsItem>(0,true,response));
        }
    }
    /**
     * Example: setProgress(40) posts (40, false, null).
     */
    public void setProgress(int progress) {
        _newFeedResponse.postValue(new Triple<Integer, Boolean, FeedsItem>(progress,false,null));
    }

    public void cacheFeeds(List<FeedsItem> feeds){
        try {
            // Gson turns the whole list into one JSON string, stored under the single key FEED.
            String karrStrng =new Gson().toJson(feeds);


            SharedPreferences userPreference = getPreference();
            userPreference.edit().putString("FEED",karrStrng).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public List<FeedsItem> getFeedsFeeds(){
        try {
            Type type = new TypeToken<ArrayList<FeedsItem>>() {}.getType();
            // When nothing is stored, the default "" makes Gson return null, so callers get null
            // both when the cache is empty and when parsing fails.
            return new Gson().fromJson(getPreference().getString("FEED", ""), type);
        }catch (Exception e){
            e.printStackTrace();

            return null;
        }
    }


    public void clearCache() {
        // Clears every key in the FEEDS_CACHE file, not only FEED.
        getPreference().edit().clear().apply();
    }

    private SharedPreferences getPreference() {
        return SocialChainApp.getContext().getSharedPreferences("FEEDS_CACHE", Context.MODE_PRIVATE);
    }
}
