/*
 * Part of the stand-in server (see StandInServer): the files it serves besides JSON, namely the
 * images of the image host and the flags (a small solid-colour PNG, one colour per path) and the
 * KML route of an event, built from its checkpoints.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** A 48x48 PNG whose colour follows from the path, so each path keeps its own colour. */
    static byte[] png(String path) {
        int hash = path.hashCode();
        int rgb = Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1020f, 0.85f);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * The event's route: a Point Placemark per checkpoint and a LineString through them in order.
     * Hidden clues (visibility 3) are left out, so the overlay does not give them away.
     */
    static String kml(Map<String, Object> event) {
        StringBuilder points = new StringBuilder();
        StringBuilder route = new StringBuilder();
        for (Object o : Backend.list(event.get("checkpoints"))) {
            Map<String, Object> cp = Backend.obj(o);
            if (Backend.num(cp.get("visibility"), 1) == 3) {
                continue;
            }
            String coordinates = String.format(Locale.ROOT, "%.6f,%.6f,0",
                    Backend.dbl(cp.get("longitude"), 0), Backend.dbl(cp.get("latitude"), 0));
            points.append("    <Placemark>\n      <name>").append(escape(Backend.str(cp.get("name"))))
                    .append("</name>\n      <Point><coordinates>").append(coordinates)
                    .append("</coordinates></Point>\n    </Placemark>\n");
            route.append(route.length() == 0 ? "" : " ").append(coordinates);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n  <Document>\n"
                + "    <name>" + escape(Backend.str(event.get("eventName"))) + "</name>\n"
                + points
                + "    <Placemark>\n      <name>Route</name>\n      <LineString><tessellate>1</tessellate><coordinates>"
                + route + "</coordinates></LineString>\n    </Placemark>\n"
                + "  </Document>\n</kml>\n";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
