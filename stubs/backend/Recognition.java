// Stand-in for the app's image-recognition server (domain "imageRecognition"): scores the posted
// camera frame (a JPEG) against the reference image of every sticker of the collections (the
// marker placeholder that /base/img serves) and answers [{"id": <recognition id>, "score": n}, ...].
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A frame's score against a reference is 100 minus the distance of their average colours in RGB
 * space (0..441), at least 0; the answer lists the references that score at least 50 (a match), best first, at
 * most ten. An answer to anything but an image POST is a 400.
 */
final class Recognition implements Endpoint {
    private static final String[] STICKER_FILES = {"stickers_it25.json", "stickers_uk25.json"};
    private static final int MAX_RESULTS = 10;
    /** Below this a reference does not count as seen. */
    private static final int MIN_SCORE = 50;

    private final Data data;
    /** Recognition id -> average colour of its reference image, built on first use. */
    private List<Object[]> references;

    Recognition(Data data) {
        this.data = data;
    }

    @Override
    public Reply handle(Request request) throws Exception {
        BufferedImage frame = "POST".equals(request.method) ? ImageIO.read(new ByteArrayInputStream(request.raw)) : null;
        if (frame == null) return Reply.json(400, "{\"error\":\"no image\"}");
        int[] colour = average(frame);
        List<Object[]> scored = new ArrayList<>();
        for (Object[] reference : references()) {
            int[] c = (int[]) reference[1];
            double d = Math.sqrt(sq(c[0] - colour[0]) + sq(c[1] - colour[1]) + sq(c[2] - colour[2]));
            int score = (int) Math.round(100 - d);
            if (score >= MIN_SCORE) scored.add(new Object[] {reference[0], score});
        }
        scored.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < scored.size() && i < MAX_RESULTS; i++) {
            answer.put(new JSONObject().put("id", scored.get(i)[0]).put("score", scored.get(i)[1]));
        }
        return Reply.json(answer);
    }

    private synchronized List<Object[]> references() throws Exception {
        if (references == null) {
            List<Object[]> list = new ArrayList<>();
            for (String file : STICKER_FILES) {
                JSONArray stickers = new JSONArray(data.text(file));
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject sticker = stickers.getJSONObject(i);
                    String marker = sticker.getString("marker");
                    String name = marker.substring(marker.lastIndexOf('/') + 1).replaceAll("\\.png$", "");
                    int[] colour = average(ImageIO.read(new ByteArrayInputStream(Images.png(name))));
                    JSONArray ids = sticker.optJSONArray("catchoom");
                    for (int j = 0; ids != null && j < ids.length(); j++) list.add(new Object[] {ids.getString(j), colour});
                }
            }
            references = list;
        }
        return references;
    }

    private static int[] average(BufferedImage image) {
        long r = 0, g = 0, b = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        return new int[] {(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    private static double sq(int v) {
        return (double) v * v;
    }
}
