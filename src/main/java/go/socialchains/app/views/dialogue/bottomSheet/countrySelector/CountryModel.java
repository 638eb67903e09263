package go.socialchains.app.views.dialogue.bottomSheet.countrySelector;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the bundled asset new_country_list.json, read by AssetJsonParser as a JSON array
 * such as [{"name": "Japan", "code": "JP"}, ...]. The code is also the key of the country's
 * entry in new_states_list.json.
 */
public class CountryModel {

    /**
     * Country name, shown in the picker and searched by the filter. Callers call String methods
     * on it without a null check.
     */
    @SerializedName("name")
    private String name;

    /**
     * Country code, shown in brackets after the name, e.g. "Japan [JP]".
     */
    @SerializedName("code")
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CountryModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
