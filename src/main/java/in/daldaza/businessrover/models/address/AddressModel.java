/*
 * Gson maps a geocoding answer onto these classes. The top level holds a status string and a list
 * of Result; each Result holds a formatted address and its components, each reduced to its short
 * name.
 */
package in.daldaza.businessrover.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Google Geocoding web API (only the keys the screens read).
 */
@SuppressWarnings("unused")
public class AddressModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("results")
    @Expose
    private List<Result> results = null;

    public String getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        @SerializedName("formatted_address")
        @Expose
        private String formattedAddress;
        @SerializedName("address_components")
        @Expose
        private List<AddressComponent> addressComponents = null;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public List<AddressComponent> getAddressComponents() {
            return addressComponents;
        }
    }

    public static class AddressComponent {

        /**
         * Only the short form is mapped; Gson ignores the other keys of each component.
         */
        @SerializedName("short_name")
        @Expose
        private String shortName;

        public String getShortName() {
            return shortName;
        }
    }
}
