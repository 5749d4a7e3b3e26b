// Stand-in for the app's backend server (not the real one): generated images and the download file.
package com.tortemex.duobao.backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

final class Images {
    private static byte[] apk;

    private Images() {
    }

    /** A solid 240x240 PNG whose colour follows from the path, so each product, head and banner differs. */
    static byte[] png(String path) {
        float hue = ((path.hashCode() * 0x9E3779B1) >>> 16) / 65536f;
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.9f);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 600 KB of fixed pseudo-random bytes standing in for the app's package. */
    static synchronized byte[] apk() {
        if (apk == null) {
            apk = new byte[600 * 1024];
            new Random(20151212L).nextBytes(apk);
            System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        }
        return apk;
    }
}
