package com.belretix.mobile.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handle and cache route list data
 */
public class RouteListData implements Parcelable {

    /**
     * xrefs gets one entry per cursor row, in cursor order. routes is keyed by stop id, so a
     * duplicate id keeps only the last stop while xrefs keeps both entries.
     */
    private final ArrayList<String> xrefs;
    private final ArrayMap<Long, RouteStop> routes;

    public RouteListData() {
        this.xrefs = new ArrayList<>();
        this.routes = new ArrayMap<>();
    }

    protected RouteListData(Parcel in) {
        this.xrefs = in.createStringArrayList();
        this.routes = new ArrayMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            routes.put(in.readLong(), (RouteStop)in.readParcelable(RouteStop.class.getClassLoader()));
        }
    }

    /**
     * Replace route list data with newly provided list
     *
     * @param routeList List of routes.
     * @return Addresses that need geocoding
     */
    public List<Address> processAll(Cursor routeList) {

        xrefs.clear();
        routes.clear();

        // Rewinds so every row is read, wherever the cursor was left.
        routeList.moveToPosition(-1);
        
        List<Address> geocodeAddresses = new ArrayList<>();
        
        while (routeList.moveToNext()) {
            
            RouteStop route = new RouteStop(routeList);
            xrefs.add(route.getXREF().toString());
            routes.put(route.getId(), route);
            
            // Only stops with both coordinates exactly 0 are treated as not yet geocoded.
            if(route.getLatitude() == 0 && route.getLongitude() == 0)
            {
            	Address address = new Address(route.getXREF(), route.getId(), route.getAddress(), route.getAddress2(), route.getAddress3());
            	geocodeAddresses.add(address);
            }
        }
        
        return geocodeAddresses;
    }

    /**
     * Replace route with new route with new data or add new route
     * @param id
     * @param route
     * @return Old route or null if not present
     */
    public RouteStop updateRouteStop(long id, RouteStop route) {
        // Does not touch xrefs, which only processAll rebuilds.
        return routes.put(id, route);
    }

    /**
     * Get specific route
     *
     * @param id
     * @return
     */
    public RouteStop getRouteStop(long id) {
        return routes.get(id);
    }

    /**
     * Get all routes
     *
     * @return
     */
    public List<RouteStop> getAll() {
        // Returns a copy in the map's order, which is not the cursor order.
        return new ArrayList<>(routes.values());
    }

    /**
     * Returns the live list, so changes made by the caller alter this object.
     */
    public List<String> getAllXrefs() {
        return xrefs;
    }

    /**
     * Get count of routes
     *
     * @return
     */
    public int getCount() {
        return routes.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: xrefs, then the count, then an id and a stop
        // for each entry.
        dest.writeStringList(this.xrefs);
        dest.writeInt(this.routes.size());
        for(Map.Entry<Long, RouteStop> entry : this.routes.entrySet()) {
            dest.writeLong(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Creator<RouteListData> CREATOR = new Creator<RouteListData>() {
        @Override
        public RouteListData createFromParcel(Parcel in) {
            return new RouteListData(in);
        }

        @Override
        public RouteListData[] newArray(int size) {
            return new RouteListData[size];
        }
    };
}
