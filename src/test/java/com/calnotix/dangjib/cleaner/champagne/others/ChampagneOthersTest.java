/*
 * Covers the MO provider's profile tab and the screens it opens: OthersMainFragment hosted in a
 * plain AppCompatActivity, MyInfo and DangjibInfo. Expected values come from the backend's
 * getProviderInformation function, called with the test's login token, so the assertions compare
 * each screen with what the server returns. Navigation is checked through the started-activity
 * queue of Robolectric's shadow, which records intents instead of launching them. tearDown logs
 * out locally after every test.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.others.evaluation.EvaluationList;
import com.calnotix.dangjib.cleaner.champagne.others.previous.PreviousReservationList;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.more.d_b4_changeSth_popup;
import com.google.gson.JsonObject;
import com.parse.DParse;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChampagneOthersTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and returns the class name of the next started activity. That removes the
     * intent from the queue, so each click must be matched by exactly one call.
     */
    private static String started(AppCompatActivity host, int button) {
        host.findViewById(button).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theProfileTabShowsTheProviderAndOpensItsScreens() throws Exception {
        String token = TestBackend.loginAs("MO");
        // The expected name, counts and phone are read from the same function the tab uses.
        JsonObject info = ChampagneData.call("getProviderInformation", token, "{\"serviceId\":\"MO\"}").getAsJsonObject();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // added as MainActivity adds a native tab
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OthersMainFragment()).commitNow();
        // The reservation button works even before the provider data has arrived.
        assertEquals(PreviousReservationList.class.getName(), started(host, R.id.fragment_bottom_tab_others_main_container_btn_reservation));
        // The name is filled only when the provider reply arrives, so it is polled for.
        TestBackend.waitFor(() -> text(host, R.id.activity_my_info_value_name).length() > 0, 10000);

        // Numbers such as reviewCountSum are compared through getAsString, so the screen must show
        // them as plain digits.
        assertEquals(info.get("userFullName").getAsString(), text(host, R.id.activity_my_info_value_name));
        assertEquals(info.get("reviewCountSum").getAsString(), text(host, R.id.fragment_bottom_tab_others_main_review_text_count));
        assertEquals(info.get("serviceCount").getAsString(), text(host, R.id.fragment_bottom_tab_others_main_serviceCount));
        host.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_myinfo).performClick();
        Intent myInfo = shadowOf(host).getNextStartedActivity();
        assertEquals(MyInfo.class.getName(), myInfo.getComponent().getClassName());
        // MyInfo receives the provider information as the parcelable "intentItem" extra, including
        // the phone number.
        DayBaseProviderInformation handed = myInfo.getParcelableExtra("intentItem");
        assertEquals(info.get("phone").getAsString(), handed.getPhone());
        assertEquals(EvaluationList.class.getName(), started(host, R.id.fragment_bottom_tab_others_main_container_btn_evaluation));
        assertEquals(Help.class.getName(), started(host, R.id.fragment_bottom_tab_others_main_container_btn_help));
        assertEquals(DangjibInfo.class.getName(), started(host, R.id.fragment_bottom_tab_others_main_container_btn_customerCenter));
    }

    /**
     * Removes the tab before the provider reply arrives; the test passes if, within 10 s, the
     * latest dialog is no longer showing.
     */
    @Test
    public void aProfileTabLeftBeforeTheProviderArrivesIsLeftAlone() {
        TestBackend.loginAs("MO");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OthersMainFragment tab = new OthersMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // the user switches to another tab before the reply
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    @Test
    public void myInfoOffersTheUpgradesAndLogsOut() throws Exception {
        TestBackend.loginAs("MO");
        // ParseCloud.callFunction returns the result already as DayBaseProviderInformation, which
        // MyInfo takes as its extra.
        DayBaseProviderInformation info = com.parse.ParseCloud.callFunction("getProviderInformation",
                java.util.Collections.singletonMap("serviceId", "MO"));
        // a session of its own, so that logging out leaves the seeded one alone
        JsonObject login = TestBackend.parse("POST", "/login", null, "{\"username\":\"mo_provider\",\"password\":\"mo-pass-1234\"}");
        // Logging out then ends this second session, not the one loginAs created.
        DParse.ParseUser.becomeFromSessionToken(login.get("sessionToken").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInfo.class).putExtra("intentItem", info);
        MyInfo screen = Robolectric.buildActivity(MyInfo.class, intent).setup().get();

        assertEquals(info.getPhone(), text(screen, R.id.activity_my_info_value_phone));
        // The service button is hidden on MyInfo for an MO provider.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_my_info_button_service).getVisibility());
        // The dealer button opens the change popup.
        screen.findViewById(R.id.activity_my_info_button_dealer).performClick();
        assertEquals(d_b4_changeSth_popup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Logging out finishes the screen, starts InitialActivity and leaves Parse with no current
        // user.
        screen.findViewById(R.id.activity_my_info_button_logout).performClick();
        TestBackend.waitFor(screen::isFinishing, 10000);
        assertEquals(InitialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void dangjibInfoOpensTheOperatorChatAndTheSite() {
        // DangjibInfo needs no login; it shows a version text and a menu of buttons.
        DangjibInfo screen = Robolectric.buildActivity(DangjibInfo.class).setup().get();
        assertEquals("ver. 3.6.2", text(screen, R.id.activity_dangjib_info_text_version));
        // Menu button 1 opens the chat room whose id is "Operator".
        screen.findViewById(R.id.activity_dangjib_menu_btn_1).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Operator", chat.getStringExtra("com.calnotix.dangjib.cleaner.chatRoom"));
        screen.findViewById(R.id.activity_dangjib_menu_btn_3).performClick();
        // Menu button 3 opens the site URI taken from the app_info_site_uri string resource.
        assertEquals(screen.getString(R.string.app_info_site_uri), shadowOf(screen).getNextStartedActivity().getDataString());
        // performClick returns true only when the button has a click listener, and that listener
        // must finish the screen.
        assertTrue(screen.findViewById(R.id.activity_dangjib_menu_btn_4).performClick() && screen.isFinishing());
    }
}
