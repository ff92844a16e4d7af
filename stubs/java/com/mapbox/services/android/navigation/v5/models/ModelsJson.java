/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mapbox.geojson.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Gson used by the models. Points are written as [longitude, latitude(, altitude)], as in
 * directions JSON; a GeoJSON Point object is accepted when reading too.
 */
final class ModelsJson {

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Point.class, new PointAdapter().nullSafe())
            .create();

    private ModelsJson() {
    }

    private static final class PointAdapter extends TypeAdapter<Point> {

        @Override
        public void write(JsonWriter out, Point point) throws IOException {
            out.beginArray();
            out.value(point.longitude());
            out.value(point.latitude());
            if (point.hasAltitude()) {
                out.value(point.altitude());
            }
            out.endArray();
        }

        @Override
        public Point read(JsonReader in) throws IOException {
            List<Double> coordinates = new ArrayList<>();
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                in.beginObject();
                while (in.hasNext()) {
                    if ("coordinates".equals(in.nextName())) {
                        readCoordinates(in, coordinates);
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();
            } else {
                readCoordinates(in, coordinates);
            }
            if (coordinates.size() < 2) {
                throw new IOException("A point needs longitude and latitude, got " + coordinates);
            }
            return coordinates.size() > 2
                    ? Point.fromLngLat(coordinates.get(0), coordinates.get(1), coordinates.get(2))
                    : Point.fromLngLat(coordinates.get(0), coordinates.get(1));
        }

        private static void readCoordinates(JsonReader in, List<Double> coordinates) throws IOException {
            in.beginArray();
            while (in.hasNext()) {
                coordinates.add(in.nextDouble());
            }
            in.endArray();
        }
    }
}
