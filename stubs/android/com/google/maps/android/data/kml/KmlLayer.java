// Stand-in for the maps-utils class com.google.maps.android.data.kml.KmlLayer (it needs Play services maps, which
// can't run here). The constructor parses the KML with XmlPullParser (it may run off the main thread): each
// Placemark's Point becomes a marker (title = name, snippet = description) and each LineString a polyline
// (coordinates "longitude,latitude[,altitude]"). addLayerToMap() puts them on the GoogleMap (once); call it on the
// main thread. Styles and icons are not read.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The maps-utils KmlLayer extends its Layer base class and offers its feature containers and a
 * feature click listener. This stub has no base class and none of those.
 */
public class KmlLayer {
    private final GoogleMap map;
    private final List<MarkerOptions> points = new ArrayList<>();
    private final List<PolylineOptions> lines = new ArrayList<>();
    private boolean onMap;

    /** The context serves the real layer's icon loading, which this stand-in does not do. */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        parse(parser);
    }

    /**
     * The maps-utils layer also has removeLayerFromMap. Here nothing added to the map can be taken
     * off again.
     */
    public void addLayerToMap() {
        if (onMap) {
            return;
        }
        onMap = true;
        for (MarkerOptions point : points) {
            map.addMarker(point);
        }
        for (PolylineOptions line : lines) {
            map.addPolyline(line);
        }
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean inPlacemark = false;
        String name = null;
        String description = null;
        String geometry = null;
        List<LatLng> placemarkPoints = new ArrayList<>();
        List<List<LatLng>> placemarkLines = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("Placemark".equals(tag)) {
                    inPlacemark = true;
                    name = null;
                    description = null;
                    placemarkPoints.clear();
                    placemarkLines.clear();
                } else if (inPlacemark && ("Point".equals(tag) || "LineString".equals(tag))) {
                    geometry = tag;
                } else if (inPlacemark && geometry == null && "name".equals(tag)) {
                    name = parser.nextText().trim();
                } else if (inPlacemark && geometry == null && "description".equals(tag)) {
                    description = parser.nextText().trim();
                } else if (inPlacemark && geometry != null && "coordinates".equals(tag)) {
                    List<LatLng> coordinates = coordinates(parser, parser.nextText());
                    if ("Point".equals(geometry) && !coordinates.isEmpty()) {
                        placemarkPoints.add(coordinates.get(0));
                    } else if ("LineString".equals(geometry)) {
                        placemarkLines.add(coordinates);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("Point".equals(tag) || "LineString".equals(tag)) {
                    geometry = null;
                } else if ("Placemark".equals(tag) && inPlacemark) {
                    inPlacemark = false;
                    for (LatLng point : placemarkPoints) {
                        points.add(new MarkerOptions().position(point).title(name).snippet(description));
                    }
                    for (List<LatLng> line : placemarkLines) {
                        lines.add(new PolylineOptions().addAll(line));
                    }
                }
            }
        }
    }

    private static List<LatLng> coordinates(XmlPullParser parser, String text) throws XmlPullParserException {
        List<LatLng> result = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] parts = tuple.split(",");
            try {
                result.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new XmlPullParserException("bad KML coordinates: " + tuple, parser, e);
            }
        }
        return result;
    }
}
