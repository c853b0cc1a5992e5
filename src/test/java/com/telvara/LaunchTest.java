package com.telvara;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the app as the launcher does on a fresh install against the
 * stand-in server, signs in on the login screen it opens, prints the texts of the main screen and
 * writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

    @Test
    public void startsOnTheLoginScreenAndSignedInShowsTheHomeTabWithTheProfile() throws Exception {
        assertTrue(start().isFinishing());
        LoginCenterActivity login = nextActivity(LoginCenterActivity.class);
        System.out.println("Login screen texts: " + texts(login.getWindow().getDecorView()));
        MainActivity activity = logIn(login, "13800000001", "123456");
        View root = activity.getWindow().getDecorView();
        waitForText(root, "动态 1");
        waitForText(root, "现金钱包 268.50 元");
        System.out.println("Screen texts: " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
