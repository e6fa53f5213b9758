/*
 * A runnable snapshot rather than an assertion. It starts MainActivity on the state TestDevice
 * prepares and draws the whole window into an ARGB bitmap saved as PNG. It then prints the title
 * and, for each row, the name, date, size and whether the attachment icon shows. NATIVE graphics
 * mode makes draw render real pixels.
 */
package com.lambda.app_sharer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lambda.app_sharer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does and prints the list it shows; the picture goes to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        TestDevice.setUp();
        MainActivity activity = TestDevice.startMain();
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + TestDevice.title(activity));
        for (View row : TestDevice.rows(activity)) {
            System.out.println(text(row, R.id.textView_appname) + " | " + text(row, R.id.textView_instalitionDate)
                    + " | " + text(row, R.id.textView_size) + " | obb: "
                    + (row.findViewById(R.id.imageView_attachment).getVisibility() == View.VISIBLE));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
