package com.evtetix.proshotevaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EvaluatorJobsTest {

    @Test
    public void grantingTheCameraShowsTheRearLensesSortedAndTheirRows() throws Exception {
        Start phone = new Start();
        phone.launch();
        assertTrue(phone.frontActivity() instanceof PermissionsActivity);
        phone.step("tap:yesButton");
        phone.step("allow");

        MainActivity main = (MainActivity) phone.frontActivity();
        assertEquals("24", ((TextView) main.findViewById(R.id.lens1FocalLen)).getText().toString());
        assertEquals("72", ((TextView) main.findViewById(R.id.lens2FocalLen)).getText().toString());
        LinearLayout rows = main.findViewById(R.id.innerInfoContainer);
        assertTrue(rows.getChildCount() > 3);
    }
}
