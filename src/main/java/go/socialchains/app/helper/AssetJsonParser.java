/*
 * Loads bundled JSON assets for location pickers: a country list parsed by Gson, a state map keyed
 * by country code, and a city map keyed by state name. getJsonFromAssets reads a whole asset as
 * UTF-8. The state lookup first turns the country name into a code through the country list, and
 * nothing is cached, so each call reads and parses the files again. State and city results pass
 * through converJSONArrayToList, which always returns a sorted list, empty on failure.
 */
package go.socialchains.app.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import go.socialchains.app.views.dialogue.bottomSheet.countrySelector.CountryModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetJsonParser {

  /**
   * Eagerly created shared instance; it holds no per-call state.
   */
  private final static AssetJsonParser ourInstance = new AssetJsonParser();
  /**
   * Asset file names; they are package-visible and not final.
   */
  static String countryListJson = "new_country_list.json";
  static String stateListJson = "new_states_list.json";
  static String citiesListJson = "cities_list.json";

  public static AssetJsonParser getInstance() {
    return ourInstance;
  }

  /**
   * The buffer is sized by available() and filled by a single read call. An open or read failure
   * is printed and returns null, and the stream is closed in finally.
   */
  static String getJsonFromAssets(Context context, String jasonfile) throws IOException {
    String jsonString = null;
    InputStream is = null;
    try {
      is = context.getAssets().open(jasonfile);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      jsonString = new String(buffer, StandardCharsets.UTF_8);
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    } finally {
      if (is != null)
        is.close();
    }
    return jsonString;
  }

  /**
   * Only IOException is caught; when the asset is missing, the JSON string is null and Gson
   * returns null, so callers must handle a null list.
   */
  public List<CountryModel> getCountryList(Context context) {
    List<CountryModel> countryModelList = null;
    try {
      String jsonString = getJsonFromAssets(context, countryListJson);
      Type listType = new TypeToken<ArrayList<CountryModel>>() {
      }.getType();
      countryModelList = new Gson().fromJson(jsonString, listType);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return countryModelList;
  }

  /**
   * An unknown country gives a null code, and the lookup then throws. This and any other exception
   * is caught, leaving the initial empty array, so the result is an empty list instead of null.
   */
  public ArrayList<String> getStatesListByCountryName(Context context, String countryName) {
    JSONArray jStatesList = new JSONArray();
    try {
      String jsonString = getJsonFromAssets(context, stateListJson);
      String countryCode = getCountryCodeByName(context, countryName);
      JSONObject jsonObject = new JSONObject(jsonString);
      jStatesList = jsonObject.getJSONArray(countryCode);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return converJSONArrayToList(jStatesList);
  }

  /**
   * Every key is scanned and compared without case. If several keys match, the last one seen wins;
   * no match gives an empty list.
   */
  public ArrayList<String> getCitesListByStateName(Context context, String stateName) {
    JSONArray jCitiesList = new JSONArray();
    try {
      String jsonString = getJsonFromAssets(context, citiesListJson);
      JSONObject jObject = new JSONObject(jsonString);
      Iterator keys = jObject.keys();
      while (keys.hasNext()) {
        String currentDynamicKey = (String) keys.next();

        if (currentDynamicKey.equalsIgnoreCase(stateName)) {
          jCitiesList = jObject.getJSONArray(currentDynamicKey);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return converJSONArrayToList(jCitiesList);

  }

  /**
   * A null array gives an empty list. If getString fails partway, the items read so far are kept.
   * The list is sorted before return.
   */
  ArrayList<String> converJSONArrayToList(JSONArray jArray) {
    ArrayList<String> strlistItem = new ArrayList<String>();
    if (jArray != null) {
      try {
        for (int i = 0; i < jArray.length(); i++) {
          strlistItem.add(jArray.getString(i));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    Collections.sort(strlistItem, new ListComparator());
    return strlistItem;
  }

  /**
   * Linear, case-insensitive scan that returns the first matching name; it returns null when no
   * code matches or when reading or parsing fails.
   */
  public String getCountryNameByCode(Context context, String countryCode) {
    String countryName = null;
    try {
      String jsonString = getJsonFromAssets(context, countryListJson);
      Type listType = new TypeToken<ArrayList<CountryModel>>() {
      }.getType();
      List<CountryModel> countryModelList = new Gson().fromJson(jsonString, listType);
      for (CountryModel countryModel : countryModelList) {
        if (countryModel.getCode().equalsIgnoreCase(countryCode)) {
          countryName = countryModel.getName();
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return countryName;
  }

  /**
   * Mirror of getCountryNameByCode that matches on the name and returns the code;
   * getStatesListByCountryName depends on it.
   */
  public String getCountryCodeByName(Context context, String countryName) {
    String countryCode = null;
    try {
      String jsonString = getJsonFromAssets(context, countryListJson);
      Type listType = new TypeToken<ArrayList<CountryModel>>() {
      }.getType();
      List<CountryModel> countryModelList = new Gson().fromJson(jsonString, listType);
      for (CountryModel countryModel : countryModelList) {
        if (countryModel.getName().equalsIgnoreCase(countryName)) {
          countryCode = countryModel.getCode();
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return countryCode;
  }

  /**
   * Plain String.compareTo orders by UTF-16 code unit, so capitals sort before lowercase: "Zurich"
   * comes before "alpha".
   */
  class ListComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
      return first.compareTo(second);
    }
  }
}
