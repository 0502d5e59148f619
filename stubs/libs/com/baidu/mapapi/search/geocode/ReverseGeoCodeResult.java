// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the answer to a point-to-address search: the point asked and, with no address service here,
// no address (error RESULT_NOT_FOUND).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private final LatLng location;
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
        this.error = ERRORNO.RESULT_NOT_FOUND;
    }

    public LatLng getLocation() { return location; }
    public String getAddress() { return null; }
    public String getSematicDescription() { return null; }
    public AddressComponent getAddressDetail() { return addressDetail; }
}
