/*
 * Opens the adkar list, picks a row and checks that the adkar screen pages through the morning
 * set: first of four with the left arrow hidden, then the second with the arrow shown.
 */
package azan.prayer.time.finland.adkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdkarTest {

    private static String text(DikarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void morningAdkarPageByPage() {
        AdkarActivity list = Robolectric.buildActivity(AdkarActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.listadkar);
        // Position 2, the third row, is the morning category, and the intent it starts is passed
        // unchanged to DikarActivity.
        shadowOf(lv).performItemClick(2);
        Intent open = shadowOf(list).getNextStartedActivity();
        DikarActivity dikr = Robolectric.buildActivity(DikarActivity.class, open).setup().get();

        assertEquals("Morning adkar", text(dikr, R.id.tv_dikr_cat));
        // The counter reads current/total, so "1/4" marks the first of four entries in this
        // category.
        assertEquals("1/4", text(dikr, R.id.tv_adkar_num));
        assertTrue(text(dikr, R.id.tv_adkar_eng).startsWith("O Allah, by You we enter the morning"));
        // INVISIBLE rather than GONE, so the arrow keeps its place in the layout on the first
        // page.
        assertEquals(View.INVISIBLE, dikr.findViewById(R.id.adkar_go_l).getVisibility());

        dikr.findViewById(R.id.adkar_go_r).performClick();
        assertEquals("2/4", text(dikr, R.id.tv_adkar_num));
        assertTrue(text(dikr, R.id.tv_adkar_eng).startsWith("I am pleased with Allah as my Lord"));
        assertEquals(View.VISIBLE, dikr.findViewById(R.id.adkar_go_l).getVisibility());
    }
}
