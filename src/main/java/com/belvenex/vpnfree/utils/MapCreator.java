/*
 * Builds the map from a GeoJSON asset: the caller creates it with a context and the map's layers,
 * then calls parseGeoJson. Each feature becomes one or more Polygon layers that share one fill
 * paint and one border paint, added in the order the features appear in the file.
 */
package com.belvenex.vpnfree.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.belvenex.vpnfree.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the countries of a GeoJSON asset as filled polygons on the map's layers. The map has no
 * tiles; these polygons are the whole map.
 */
public class MapCreator {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    private final Context context;
    private final Layers layers;

    public MapCreator(Context context, Layers layers) {
        this.context = context;
        this.layers = layers;
    }

    // ==========================================================================================================
    // Parsing
    // ==========================================================================================================

    /**
     * Adds the outer ring of every Polygon and MultiPolygon feature. Needs
     * AndroidGraphicFactory.createInstance first. An unreadable asset adds nothing.
     */
    public void parseGeoJson(String assetName) {
        String json = FileUtils.loadData(assetName, context);
        if (json == null) {
            return;
        }

        // Both paints are created once and shared by every polygon, so the two colors here set the
        // look of the whole map.
        Paint fill = AndroidGraphicFactory.INSTANCE.createPaint();
        fill.setColor(ContextCompat.getColor(context, R.color.mapLand));
        fill.setStyle(Style.FILL);

        Paint stroke = AndroidGraphicFactory.INSTANCE.createPaint();
        stroke.setColor(ContextCompat.getColor(context, R.color.mapBorder));
        stroke.setStrokeWidth(1);
        stroke.setStyle(Style.STROKE);

        // Collected first so the map's layers receive all polygons in one call.
        List<Layer> polygons = new ArrayList<>();
        try {
            JSONArray features = new JSONObject(json).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                // optJSONObject, so a feature whose geometry is missing or null is skipped instead
                // of throwing; a missing type or coordinates key below does throw.
                JSONObject geometry = features.getJSONObject(i).optJSONObject("geometry");
                if (geometry == null) {
                    continue;
                }
                String type = geometry.getString("type");
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                if ("Polygon".equals(type)) {
                    // A Polygon's coordinates are a list of rings; ring 0 is the outer boundary
                    // and the later rings, its holes, are not drawn.
                    polygons.add(createPolygon(coordinates.getJSONArray(0), fill, stroke));
                } else if ("MultiPolygon".equals(type)) {
                    for (int j = 0; j < coordinates.length(); j++) {
                        // A MultiPolygon is a list of polygons, each a list of rings; each adds
                        // its outer ring as a separate layer, so a country with three islands adds
                        // three layers.
                        polygons.add(createPolygon(coordinates.getJSONArray(j).getJSONArray(0), fill, stroke));
                    }
                }
            }
        } catch (JSONException e) {
            // The exception ends parsing at the failing feature; polygons built before it are
            // still added below.
            e.printStackTrace();
        }
        layers.addAll(polygons);
    }

    /**
     * GeoJSON positions are [longitude, latitude].
     */
    private Polygon createPolygon(JSONArray ring, Paint fill, Paint stroke) throws JSONException {
        List<LatLong> points = new ArrayList<>();
        for (int i = 0; i < ring.length(); i++) {
            JSONArray position = ring.getJSONArray(i);
            // Only the first two values are read, so an altitude is ignored. Example: the position
            // [2.35, 48.85] becomes LatLong(48.85, 2.35).
            points.add(new LatLong(position.getDouble(1), position.getDouble(0)));
        }
        // Each polygon gets its own points but the shared paints.
        Polygon polygon = new Polygon(fill, stroke, AndroidGraphicFactory.INSTANCE);
        polygon.addPoints(points);
        return polygon;
    }
}
