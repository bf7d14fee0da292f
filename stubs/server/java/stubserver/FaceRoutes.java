// Stand-in for the face server (port 9003), shared by the exam and remote learning: compares two photos by their
// colours on a small grid, and tells whether an image is a picture at all.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

public class FaceRoutes {
    static final int GRID = 16;

    public static void register() {
        route(9003, "api/v1/faceCompare", req -> {
            BufferedImage a = grid(req.json(), "imageA");
            BufferedImage b = grid(req.json(), "imageB");
            if (a == null || b == null) {
                return fail("1", "图片无法识别");
            }
            JsonObject record = new JsonObject();
            record.addProperty("similarity", String.format(java.util.Locale.ROOT, "%.4f", similarity(a, b)));
            return ok(record);
        });
        route(9003, "api/v1/faceDetection", req ->
                grid(req.json(), "image") == null ? fail("1", "未检测到人脸") : ok(new JsonObject()));
    }

    /** The base64 JPEG under key, scaled to GRID x GRID, or null when it is not a picture. */
    static BufferedImage grid(JsonObject body, String key) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body.get(key).getAsString())));
            if (img == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(GRID, GRID, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, GRID, GRID, null);
            g.dispose();
            return small;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 1 minus five times the root mean square colour difference (0..255 scaled to 0..1), at least 0: 1 for the same
     * photo, above 0.9 for a photo of the same colours taken again, below 0.5 for the stub members' photos against
     * each other.
     */
    static double similarity(BufferedImage a, BufferedImage b) {
        double sum = 0;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int p = a.getRGB(x, y), q = b.getRGB(x, y);
                for (int shift = 0; shift <= 16; shift += 8) {
                    int d = ((p >> shift) & 0xff) - ((q >> shift) & 0xff);
                    sum += d * d;
                }
            }
        }
        return Math.max(0, 1 - 5 * Math.sqrt(sum / (GRID * GRID * 3)) / 255);
    }
}
