/*
 * Checks how WelcomePager builds its ViewPager and dot indicator from page maps and mode maps, and
 * which inputs make it raise. Pages are given first with setupPages, then setupModes checks each
 * mode's page ids against them, and setMode picks the mode to show. The failure tests keep the
 * same order.
 */
package com.rensatec.component.ui.welcome.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.rensatec.component.ui.welcome.R;
import com.rensatec.component.ui.welcome.exception.DuplicatedPageIdException;
import com.rensatec.component.ui.welcome.exception.ModeNotFoundException;
import com.rensatec.component.ui.welcome.exception.PageNotFoundException;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomePagerTest {
    private WelcomePager pager;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        pager = new WelcomePager(activity);
    }

    /**
     * A page map with only an id and a title derived from it, such as Title a for a.
     */
    private static Map<String, Object> page(String id) {
        return Map.of("id", id, "title", "Title " + id);
    }

    /**
     * A mode map giving a mode's name and the ids of the pages it shows, in order.
     */
    private static Map<String, Object> mode(String name, String... pages) {
        return Map.of("name", name, "pages", List.of(pages));
    }

    @Test
    public void showsThePagesOfTheChosenModeWrappedAround() {
        pager.setupPages(List.of(page("a"), page("b"), page("c")));
        pager.setupModes(List.of(mode("first", "c", "a"), mode("second", "b")));
        pager.setMode("first");

        // the two pages plus a copy of each at the other end
        assertEquals(4, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
        LinearLayout dots = pager.findViewById(R.id.pageIndicator);
        // There is one dot per page of the mode rather than per page given to setup: two here, for
        // c and a.
        assertEquals(2, dots.getChildCount());
        // on the mode's first page, with its dot marked
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1f, dots.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.3f, dots.getChildAt(1).getAlpha(), 0f);
    }

    @Test
    public void aDuplicatedPageIdOfTheModeRaises() {
        // Page a appears twice in the pages and the mode uses a, so setupModes raises
        // DuplicatedPageIdException, while setupPages accepts the duplicate.
        pager.setupPages(List.of(page("a"), page("a"), page("b")));
        assertThrows(DuplicatedPageIdException.class, () -> pager.setupModes(List.of(mode("only", "a", "b"))));
    }

    @Test
    public void aPageMissingFromThePagesRaises() {
        pager.setupPages(List.of(page("a")));
        // The mode lists page z, but no page has that id.
        assertThrows(PageNotFoundException.class, () -> pager.setupModes(List.of(mode("only", "a", "z"))));
    }

    @Test
    public void aModeMissingFromTheModesRaises() {
        pager.setupPages(List.of(page("a"), page("b")));
        pager.setupModes(List.of(mode("first", "a"), mode("second", "b")));
        // Only the modes first and second exist, so asking for third raises.
        assertThrows(ModeNotFoundException.class, () -> pager.setMode("third"));
    }
}
