package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbero.tvdirect.fragments.ask.AskBasicFragment;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void newGuestStartsAtTheAskScreen() {
        launch();

        screen(AskBasicFragment.class);
        assertTrue(Application.getInstance().getToken().length() > 0);
        assertEquals(Application.getInstance().getToken(), activity.getSharedPreferences("com.dalbero.tvdcommerce", 0)
                .getString("token", ""));
        click(R.id.gender_woman);
        assertTrue(texts(screen().getView()).contains("20 - 29 ปี"));
    }
}
