/*
 * Exposes a React Native native module named RCTEpg that stores channel lists sent from JavaScript
 * in the guide database and starts program-guide loads through EpgRepository. The constructor
 * opens the database and channel repository and records itself in the static instance field.
 * initEpg then creates the repository that loadEpg depends on, so it must be called before any
 * load. Channel arrays are turned into JSON by the two recursive converters, parsed with Gson and
 * written to the channel table on one background thread, while each guide load gets a new thread
 * of its own.
 */
package com.lorritia.epg;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorritia.data.repository.EpgRepository;
import com.lorritia.guide.database.GuideDatabase;
import com.lorritia.guide.model.Channel;
import com.lorritia.guide.model.ChannelGson;
import com.lorritia.guide.model.ChannelGson.ChannelGsonItem;
import com.lorritia.guide.repository.ChannelRepo;
import com.lorritia.guide.util.SharedPrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

public class EpgModule extends ReactContextBaseJavaModule {

  public static final String REACT_CLASS = "RCTEpg";
  public static final String TAG = "RCTEpg";
  private Boolean isLogsActive = false;

  /**
   * Points to the most recently constructed module; each construction overwrites it.
   */
  public static EpgModule instance;

  private final ReactApplicationContext context;
  /** Runs channel lists one after another, in the order they arrive. */
  private final ExecutorService channelLoader = Executors.newSingleThreadExecutor();
  private final GuideDatabase mDatabase;
  public SharedPrefsHelper mSharedPrefs;

  /**
   * Null until initEpg runs; loadEpg's worker thread reads this field when it starts.
   */
  public EpgRepository epgRepository;

  public ChannelRepo channelRepo;


  EpgModule(ReactApplicationContext context) {
    super(context);

    Log.d(TAG, "constructor()");

    instance = this;

    this.context = context;
    // The database comes from GuideDatabase's companion; channelRepo and onChannelsLoaded both
    // work on its channel DAO.
    this.mDatabase = GuideDatabase.Companion.invoke(this.context);
    this.channelRepo = new ChannelRepo(this.mDatabase.channelDao());
    mSharedPrefs = new SharedPrefsHelper(this.context.getSharedPreferences("com.lorritia.guide", Context.MODE_PRIVATE));
  }

  @Override
  public void initialize() {
  }

  @Override
  @NonNull
  public String getName() {
    // React Native looks the module up from JavaScript by this name.
    return REACT_CLASS;
  }

  @ReactMethod
  public void initEpg(int beginOffsetDays, int endOffsetDays, int lengthDays, String dataBaseUrl) {
    Log.d(TAG, "initEpg()" + beginOffsetDays + " " + endOffsetDays + " " + lengthDays);
    // Each call builds a new repository for the given base URL and replaces any earlier one.
    this.epgRepository = new EpgRepository(dataBaseUrl, context);

    // the offsets and length are not used yet; a fixed 12h range around now is loaded
    ZonedDateTime now = ZonedDateTime.now();
    ZonedDateTime past = now.minusHours(12);
    ZonedDateTime future = now.plusHours(12);
    // Example: with now at 12:00 the window runs from 00:00 to the following midnight, a span of
    // 86,400,000 ms, and now is passed as the initial time.
    loadEpg(past.toInstant().toEpochMilli(), future.toInstant().toEpochMilli(), now.toInstant().toEpochMilli());
  }

  @ReactMethod
  public void onChannelsLoaded(ReadableArray channels) {
    Log.d(TAG, "onChannelsLoaded()" + channels);
    // Calls run in turn on channelLoader, so one list's delete and insert finish before the next.
    Runnable loadChannels = () -> {
      try {
        // Conversion runs on the executor thread, and numbers become doubles, so a JS 5 is written
        // as 5.0 before Gson reads it.
        String strChannels = convertArrayToJson(channels).toString();
        Type channelListType = new TypeToken<ChannelGson>() {}.getType();
        List<ChannelGsonItem> channelGson = new Gson().fromJson(strChannels, channelListType);
        List<Channel> channelList = new ArrayList<>();
        for (ChannelGsonItem channelGsonItem: channelGson) {
          channelList.add(channelGsonItem.toChannel());
        }
        // deleteAll then insertAll replaces the whole table, so channels left out of the new list
        // are gone afterwards; a JSONException can only come from the conversion above, so it
        // leaves the table as it was.
        this.mDatabase.channelDao().deleteAll();
        this.mDatabase.channelDao().insertAll(channelList);

        for (Channel item : this.mDatabase.channelDao().getChannels()) {
          Log.d(TAG, "Room " + item.toString());
        }
      } catch (JSONException e) {
      }
    };
    channelLoader.execute(loadChannels);
  }

  public void loadEpg(Long startTime, Long endTime, Long initialTime) {
    Runnable loadEpg = () -> {
      epgRepository.loadEpg(startTime, endTime, initialTime);
    };
    // Unlike channel lists, each load gets its own thread, so two calls made close together can
    // run at the same time.
    new Thread(loadEpg).start();
  }

  /**
   * Mutually recursive with convertArrayToJson, so nested maps and arrays are copied to any depth;
   * a Null value is kept as JSONObject.NULL, so its key still appears.
   */
  private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
    JSONObject object = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
        String key = iterator.nextKey();
        switch (readableMap.getType(key)) {
            case Null:
                object.put(key, JSONObject.NULL);
                break;
            case Boolean:
                object.put(key, readableMap.getBoolean(key));
                break;
            case Number:
                object.put(key, readableMap.getDouble(key));
                break;
            case String:
                object.put(key, readableMap.getString(key));
                break;
            case Map:
                object.put(key, convertMapToJson(readableMap.getMap(key)));
                break;
            case Array:
                object.put(key, convertArrayToJson(readableMap.getArray(key)));
                break;
        }
    }
    return object;
  }

  /**
   * Null elements are skipped, so the result can be shorter than the input: [1, null, 2] becomes
   * [1.0, 2.0].
   */
  private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
    JSONArray array = new JSONArray();
    for (int i = 0; i < readableArray.size(); i++) {
        switch (readableArray.getType(i)) {
            case Null:
                break;
            case Boolean:
                array.put(readableArray.getBoolean(i));
                break;
            case Number:
                array.put(readableArray.getDouble(i));
                break;
            case String:
                array.put(readableArray.getString(i));
                break;
            case Map:
                array.put(convertMapToJson(readableArray.getMap(i)));
                break;
            case Array:
                array.put(convertArrayToJson(readableArray.getArray(i)));
                break;
        }
    }
    return array;
  }

}
