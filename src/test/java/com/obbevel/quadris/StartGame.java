/*
 * Runs the game once and saves an image of its screen. main starts the local servers, runs this
 * class's single test through JUnitCore, prints each failure's trace, stops the servers and exits
 * with 0 on success, 1 otherwise.
 */
package com.obbevel.quadris;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the game under Robolectric, its Android host here, with the stand-in servers on
 * 127.0.0.1, and writes a screenshot of the screen to target/quadris.png.
 * Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGame {

    public static void main(String[] args) throws Exception {
        StandInServer.start();
        // Running the class through JUnitCore lets the Robolectric runner set up the Android
        // environment that the test needs.
        Result result = new JUnitCore().run(StartGame.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        StandInServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Quadris quadris = GameLauncher.launch();
        View screen = quadris.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target", "quadris.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Quadris is running; screenshot of the screen: " + file.getAbsolutePath());
    }
}
