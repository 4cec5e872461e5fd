package com.calculator.privacy.vault.view.theme;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.calculator.privacy.vault.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpCalcShot {
    @Test public void shot() throws Exception {
        CalculatorThemeActivity a = Robolectric.buildActivity(CalculatorThemeActivity.class).setup().get();
        for (int id : new int[]{R.id.calc_1, R.id.calc_2, R.id.calc_add, R.id.calc_7, R.id.calc_div, R.id.calc_3}) a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/calc-x/calc.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
