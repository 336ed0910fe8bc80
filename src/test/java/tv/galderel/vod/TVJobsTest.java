/*
 * Drives the TV screens of the real app against the test server: each test starts an activity,
 * logs in, taps and touches views on the top screen and polls for results, since server answers
 * and screen changes arrive asynchronously. The static controller ties each test to tidyUp, which
 * deletes the reminders left on the server, stops the service client and destroys the activity.
 * Tests that read the "now" or "next" programme first call waitClearOfSlotEnd, because a slot
 * boundary passing mid-test would change which programme is next.
 */
package tv.galderel.vod;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.tapTop;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touch;

/**
 * The TV jobs: J82 channel list and genre filter, J83 programme details and reminder, J84 now and
 * next board, J85 TV guide, J86 reminders list, J87 reminder alert and notification, J88 reminder
 * sync. The server's channels repeat their programmes in slots of 30 minutes (Galderel One: Morning
 * Brief, ...) or 60 (Galderel Sport) from the epoch, on the real clock; the reminder tests start
 * their app well clear of a slot's end, so the "next" programme stays the same throughout.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TVJobsTest {

    private static ActivityController<MainActivity> controller;

    /**
     * Takes back, through the app, the reminders a test left on the server; then ends the app's
     * service and activity as the end of its process would (the service's reminder timer and the
     * activity's reminder receiver would otherwise live on into the next test).
     */
    @After
    public void tidyUp() {
        // Puts the server's reminder offset back to 300 seconds, undoing the value
        // dueReminderSetUp writes for the j87 tests.
        AppHost.startServer().setting("reminder-offset", "300");
        final List<Reminder> left = UserDataMgr.getInstance().getReminders(RuntimeEnvironment.getApplication());
        // A copy is iterated so the loop does not walk the app's own list while the deletions run.
        for (Reminder reminder : new ArrayList<>(left)) {
            // Deletions are fired without waiting on their callbacks; the waitFor below instead
            // polls the app's list until it is empty, giving up silently after 5 s.
            AccountMgr.getInstance().deleteReminder(reminder.id, new AccountMgr.OnTaskCompleted() {
                public void OnTaskCompleted(boolean result) {
                }
            });
        }
        waitFor(new Condition() {
            public boolean holds() {
                return UserDataMgr.getInstance().getReminders(RuntimeEnvironment.getApplication()).isEmpty();
            }
        }, 5000);
        // Both checks skip the client teardown when no service client, or no inner client, exists.
        if (DeodServiceClient.getInstance() != null && DeodServiceClient.getInstance().getClient() != null) {
            DeodServiceClient.getInstance().getClient().onDestroy();
        }
        // Pause, stop, destroy, in that order, takes the activity through its lifecycle end as
        // Android would, so what it registered is given its teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void j82_theChannelListFiltersByGenreAndAChannelOpensItsScreen() throws Exception {
        Activity activity = startLoggedIn();
        AppHost.tap(activity, "TV");
        AppHost.tap(activity, "Channels");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 5000));
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("All Channels"));
        assertTrue(texts.containsAll(listOf("Galderel One", "Galderel Sport", "Galderel Kids", "Galderel News 24")));

        // Tapping the current genre label opens the genre filter; choosing Sports returns to the
        // channel list narrowed to that genre.
        tapTop(activity, "All Channels");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        tapTop(activity, "Sports");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 3000));
        // Waiting for Galderel One to disappear makes sure the filtered list has been redrawn
        // before its texts are read.
        waitForTexts(activity, false, "Galderel One");
        texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Sports"));
        assertTrue(texts.contains("Galderel Sport"));
        assertFalse(texts.contains("Galderel Kids"));
        // All Channels again: every channel.
        tapTop(activity, "Sports");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        tapTop(activity, "All Channels");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 3000));
        // Back on All Channels, Galderel One must reappear.
        waitForTexts(activity, true, "Galderel One");

        // row climbs from the label to the RecyclerView item, so the touch lands on the whole row
        // rather than its text.
        touch(row(top(activity), "Galderel Sport"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_CHANNEL, 5000));
        // Checks both the store's active channel and the screen's description text, so the screen
        // shown belongs to the touched row.
        assertEquals("Galderel Sport", DataStore.getInstance().getActiveChannel().name);
        assertTrue(AppHost.texts(top(activity)).contains("Live football, basketball and motor sport."));
    }

    @Test
    public void j83_aComingProgrammeTakesAReminderAndGivesItBack() throws Exception {
        Activity activity = startLoggedIn();
        // At least 60 s clear of a slot end keeps Galderel One's next programme the same while the
        // reminder is set, removed and set again.
        waitClearOfSlotEnd(60);
        openNowNext(activity);
        // Channel index 0 is Galderel One, the first cell of the next row.
        openNextProgramme(activity, 0);
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Galderel One"));
        String title = DataStore.getInstance().getActiveProgram().title;
        assertTrue(texts.contains(title));
        // No reminder exists yet, so only Set Reminder may be offered.
        assertNull(AppHost.viewWithText(top(activity), "Remove Reminder"));

        tapTop(activity, "Set Reminder");
        waitForTexts(activity, true, "Remove Reminder");
        // The server's list, fetched again after the change, is what the app keeps.
        List<Reminder> reminders = UserDataMgr.getInstance().getReminders(activity);
        // Exactly one reminder, matching the active event's id, title and channel.
        assertEquals(1, reminders.size());
        assertEquals(DataStore.getInstance().getActiveEvent().id, reminders.get(0).id);
        assertEquals(title, reminders.get(0).program.title);
        assertEquals("Galderel One", reminders.get(0).channel.name);

        // Removal names the reminder by the event's id: the server's reminders carry their event's id.
        tapTop(activity, "Remove Reminder");
        waitForTexts(activity, true, "Set Reminder");
        assertTrue(UserDataMgr.getInstance().getReminders(activity).isEmpty());

        // Left before the server answers: the answer finds the screen closed, and the app goes on.
        final List<Throwable> crashes = new ArrayList<>();
        // The test thread's handler is swapped to collect anything thrown while the late answer is
        // handled; the finally restores the previous handler whatever happens.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            View set = AppHost.viewWithText(top(activity), "Set Reminder");
            // Climbs from the label to its first clickable ancestor, the view whose click the test
            // treats as the button's.
            while (!set.isClickable()) {
                set = (View) set.getParent();
            }
            set.performClick();
            // Back is pressed right after the click, before the server answers, so the answer
            // arrives with the programme screen closed.
            activity.onBackPressed();
            // The server still records the reminder, so the wait ends once the app's list holds
            // one.
            waitFor(new Condition() {
                public boolean holds() {
                    return UserDataMgr.getInstance().getReminders(activity).size() == 1;
                }
            }, 5000);
            // A short settle lets any handlers queued by the answer run before the crash list is
            // checked.
            AppHost.settle(300);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertEquals(1, UserDataMgr.getInstance().getReminders(activity).size());
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void j84_theNowAndNextBoardOpensProgrammesChannelsAndItsOptions() throws Exception {
        Activity activity = startLoggedIn();
        // 90 s clear, because this test waits up to 65 s of real time for the minute to turn and
        // then reads the first slot's minutes left.
        waitClearOfSlotEnd(90);
        openNowNext(activity);
        View board = top(activity);
        List<String> texts = AppHost.texts(board);
        assertTrue(texts.containsAll(listOf("Playing Now", "Next")));
        RecyclerView logos = board.findViewById(R.id.rvEpgChannelLogo);
        // One logo per channel: the four the server lists.
        assertEquals(4, logos.getAdapter().getItemCount());

        // A running programme: its details, without a reminder.
        ViewGroup nowRow = (ViewGroup) programmes(activity).findViewHolderForAdapterPosition(0).itemView;
        // Row 0 of the programme list is the running row, with one cell per channel.
        assertEquals(4, nowRow.getChildCount());
        String nowTitle = AppHost.texts(nowRow).get(0);
        assertTrue(AppHost.texts(nowRow).get(1).endsWith("min left"));
        // drawn asserts the cell is visible and inside its parents before touching it, so the
        // touch reaches a view the screen shows.
        touch(drawn(nowRow.getChildAt(0).findViewById(R.id.llChannelProgramTxt)));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_PROGRAM, 5000));
        assertTrue(AppHost.texts(top(activity)).contains(nowTitle));
        // A running programme offers no reminder.
        assertNull(AppHost.viewWithText(top(activity), "Set Reminder"));
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));

        // A logo opens its channel.
        logos = top(activity).findViewById(R.id.rvEpgChannelLogo);
        // Logo 1 is the second channel, Galderel Sport.
        drawn(logos.getChildAt(1).findViewById(R.id.flEPGChannelLogo)).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_CHANNEL, 5000));
        assertEquals("Galderel Sport", DataStore.getInstance().getActiveChannel().name);
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));

        // The minute refresh asks again and redraws the board from the current time.
        String shown = AppHost.texts(programmes(activity)).get(1);
        // Waits, for up to 65 s of real time, until the real clock has left the minute that was
        // drawn, so a redraw must give a different text.
        long end = System.currentTimeMillis() + 65000;
        while (shown.equals(minutesLeftNow(activity)) && System.currentTimeMillis() < end) {
            AppHost.settle(200);
        }
        // Advancing the main looper by just over a minute lets the board's timed refresh run
        // without waiting for it in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60100));
        waitFor(new Condition() {
            public boolean holds() {
                return !AppHost.texts(programmes(activity)).get(1).equals(shown);
            }
        }, 5000);
        // The redrawn text must match the minutes left computed from the real clock now.
        assertEquals(minutesLeftNow(activity), AppHost.texts(programmes(activity)).get(1));

        // The options: a genre narrows the board, reminders open their list.
        AppHost.tap(activity, "All Genres");
        // All Genres is the options label; its dialog offers Genres, Reminders and CANCEL.
        List<String> options = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
        assertTrue(options.containsAll(listOf("Genres", "Reminders", "CANCEL")));
        AppHost.tap(activity, "Genres");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        tapTop(activity, "Kids");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));
        // With Kids chosen the board narrows to one channel: one logo, and one cell in each
        // programme row.
        waitFor(new Condition() {
            public boolean holds() {
                return top(activity).<RecyclerView>findViewById(R.id.rvEpgChannelLogo).getAdapter().getItemCount() == 1;
            }
        }, 5000);
        assertTrue(AppHost.texts(top(activity)).contains("Kids"));
        assertEquals(1, ((ViewGroup) programmes(activity).findViewHolderForAdapterPosition(0).itemView).getChildCount());

        // The options label now reads Kids, the chosen genre, so that text opens the dialog again.
        AppHost.tap(activity, "Kids");
        AppHost.tap(activity, "Reminders");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_PROGRAM_REMINDERS, 3000));
    }

    @Test
    public void j85_theGuideShowsDaysHoursAndProgrammesAndADayMovesTheTimeline() throws Exception {
        final Activity activity = startLoggedIn();
        // 30 s clear keeps the hour label and time indicator checks within one slot.
        waitClearOfSlotEnd(30);
        AppHost.tap(activity, "TV");
        AppHost.tap(activity, "TV Guide");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_GUIDE, 5000));
        AppHost.settle(500);
        View guide = top(activity);
        assertTrue(AppHost.texts(guide).contains("Today"));
        // The server's window: yesterday, today and tomorrow.
        assertEquals(3, EPGEventMgr.getInstance().getTVGuideDays().size());
        // Three days of 24 hours each give 72 hour entries.
        assertEquals(3 * 24, EPGEventMgr.getInstance().getTVGuideHours().size());

        final RecyclerView hours = guide.findViewById(R.id.rvTVGuideHours);
        final RecyclerView grid = guide.findViewById(R.id.rvProgramGuide);
        assertTrue(grid.getChildCount() > 0);
        // The timeline opened at the current hour, a day after its start.
        float pixelsPerMinute = hours.computeHorizontalScrollOffset()
                / (float) ((DateUtils.getUTCUnixTsIgnoreMinSec() - EPGEventMgr.getInstance().getTimelineStartEpoch()) / 60);
        // pixelsPerMinute divides the hours list's scroll offset by the minutes from the
        // timeline's start to the current whole hour; e.g. at 10:xx with the timeline starting
        // yesterday at 00:00, that is 34 × 60 = 2040 minutes, and an offset of 4080 px gives 2 px
        // per minute.
        assertTrue(pixelsPerMinute > 0);
        assertTrue(AppHost.texts(hours).contains(DateUtils.UnixTsToDt(DateUtils.getUTCUnixTsIgnoreMinSec(), "HH") + ":00"));
        View indicator = guide.findViewById(R.id.llTimeIndicator);
        // The indicator's width spans the minutes from the timeline's start to now, plus one; the
        // tolerance of two minutes' pixels absorbs rounding.
        long minutes = (DateUtils.getUTCUnixTs() - EPGEventMgr.getInstance().getTimelineStartEpoch()) / 60 + 1;
        assertEquals(minutes * pixelsPerMinute, indicator.getLayoutParams().width, pixelsPerMinute * 2);

        // Tomorrow: the hours and the programmes scroll to its midnight.
        final int target = (int) ((DateUtils.getUTCUnixTsIgnoreTime(DateUtils.getUTCUnixTs()) + 86400
                - EPGEventMgr.getInstance().getTimelineStartEpoch()) / 60 * pixelsPerMinute);
        // target is tomorrow's midnight in pixels: today's midnight plus 86400 s, less the
        // timeline's start, in minutes, times pixels per minute; with the start at yesterday's
        // midnight that is 2880 × 2 = 5760 px.
        touch(dayView(guide, "Tomorrow"));
        // The scroll animates, so the wait allows up to 10 s to come within 2 px of the target.
        waitFor(new Condition() {
            public boolean holds() {
                return Math.abs(hours.computeHorizontalScrollOffset() - target) < 2;
            }
        }, 10000);
        assertEquals(target, hours.computeHorizontalScrollOffset(), 2);
        assertEquals(1, EPGEventMgr.getInstance().getActiveDayIndx());

        // A programme opens its details; a logo its channel.
        View cell = grid.getChildAt(0);
        // The first drawn cell after the scroll; its first text is the title the details screen
        // must show.
        cell.findViewById(R.id.llChannelProgramTxt).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_PROGRAM, 5000));
        assertTrue(AppHost.texts(top(activity)).contains(AppHost.texts(cell).get(0)));
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_GUIDE, 3000));
        RecyclerView logos = top(activity).findViewById(R.id.rvChannelList);
        // Logo 2 is the third channel, Galderel Kids.
        logos.getChildAt(2).findViewById(R.id.flEPGChannelLogo).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_CHANNEL, 5000));
        assertEquals("Galderel Kids", DataStore.getInstance().getActiveChannel().name);
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_GUIDE, 3000));

        AppHost.tap(activity, "All Genres");
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).containsAll(listOf("Genres", "Reminders")));
        AppHost.tap(activity, "Genres");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        // After News is chosen, the guide shows News as its genre label.
        tapTop(activity, "News");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_GUIDE, 3000));
        waitFor(new Condition() {
            public boolean holds() {
                return AppHost.texts(top(activity)).contains("News");
            }
        }, 3000);
    }

    @Test
    public void j86_theRemindersListRemovesOneOnlyWhenConfirmed() throws Exception {
        Activity activity = startLoggedIn();
        waitClearOfSlotEnd(60);
        openNowNext(activity);
        openNextProgramme(activity, 0);
        String title = DataStore.getInstance().getActiveProgram().title;
        // Sets a reminder as j83 does, then reaches the reminders list through the board's
        // options.
        tapTop(activity, "Set Reminder");
        waitForTexts(activity, true, "Remove Reminder");
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));

        AppHost.tap(activity, "All Genres");
        AppHost.tap(activity, "Reminders");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_PROGRAM_REMINDERS, 3000));
        assertTrue(AppHost.texts(top(activity)).contains(title));

        RecyclerView list = top(activity).findViewById(R.id.rvReminders);
        list.getChildAt(0).findViewById(R.id.rlImgDelete).performClick();
        // The settle lets the confirmation dialog come up before it is read.
        AppHost.settle(300);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("Do you want to remove this reminder?"));
        AppHost.tap(activity, "No");
        // Answering No leaves the server's list at one and the row on screen.
        assertEquals(1, UserDataMgr.getInstance().getReminders(activity).size());
        assertTrue(AppHost.texts(top(activity)).contains(title));

        list.getChildAt(0).findViewById(R.id.rlImgDelete).performClick();
        AppHost.settle(300);
        AppHost.tap(activity, "Yes");
        waitForTexts(activity, false, title);
        assertTrue(UserDataMgr.getInstance().getReminders(activity).isEmpty());
        // The count is taken on the same list view, so the shown list itself is emptied, not only
        // the stored copy.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void j87a_aReminderDueIsShownOnceAsTheAppsAlert() throws Exception {
        // The server's offset is set before the app starts and logs in, bringing the reminder due
        // about 75 s from now.
        long start = dueReminderSetUp();
        Activity activity = startLoggedIn();
        String message = setReminderOnNextOfGalderelOne(activity, start);

        long end = System.currentTimeMillis() + 120000;
        // Waits up to 120 s for the first dialog carrying the alert's message.
        while (shownWith(message) == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(200);
        }
        Dialog alert = AppHost.dialog();
        assertNotNull(alert);
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).containsAll(listOf("Galderel", message)));
        AppHost.tap(activity, "OK");
        assertNull(AppHost.dialog());

        // The rest of its window passes without a second alert.
        while (System.currentTimeMillis() / 1000 < start - UserDataMgr.getInstance().getReminderOffset(activity) + 12) {
            AppHost.settle(200);
        }
        // The loop above ran until 12 s past the due moment (start less the offset); by then still
        // one dialog carried the message, and the reminder is marked as notified.
        assertEquals(1, shownWith(message));
        assertTrue(UserDataMgr.getInstance().getReminders(activity).get(0).isNotified);
    }

    @Test
    public void j87b_aReminderDueInTheBackgroundBecomesANotification() throws Exception {
        long start = dueReminderSetUp();
        // The test keeps its own controller in the static field so tidyUp still destroys it.
        controller = AppHost.startBehindLicence(true);
        AppHost.waitFor(ScreenMgr.Type.START, 10000);
        Activity activity = controller.get();
        logIn(activity);
        String message = setReminderOnNextOfGalderelOne(activity, start);
        // Pausing puts the activity in the background, where a due reminder is expected as a
        // notification rather than a dialog.
        controller.pause();

        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 120000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(200);
        }
        int id = UserDataMgr.getInstance().getReminders(activity).get(0).id;
        // The notification is looked up under the reminder's id.
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        assertEquals(message, shadowOf(notification).getContentText().toString());
        assertEquals("Galderel", shadowOf(notification).getContentTitle().toString());
        // No dialog carried the message while the activity was paused.
        assertEquals(0, shownWith(message));
    }

    @Test
    public void j88_remindersGoWithTheLogoutAndComeBackWithTheLogin() throws Exception {
        Activity activity = startLoggedIn();
        waitClearOfSlotEnd(60);
        openNowNext(activity);
        openNextProgramme(activity, 0);
        tapTop(activity, "Set Reminder");
        waitForTexts(activity, true, "Remove Reminder");
        // The reminder's id is kept to compare with the list brought back by the next login.
        int id = UserDataMgr.getInstance().getReminders(activity).get(0).id;

        // Logging out from the menu forgets the device's copy.
        activity.onBackPressed();
        // Two back presses lead from the programme screen through the board to home, where the
        // menu is.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        top(activity).findViewById(R.id.rlImgMenu).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 3000));
        tapTop(activity, "LOGOUT");
        AppHost.settle(1000);
        assertTrue(UserDataMgr.getInstance().getReminders(activity).isEmpty());

        // Logged out, a coming programme offers no reminder.
        waitClearOfSlotEnd(30);
        // 30 s clear keeps the next programme reachable before the slot turns.
        openNowNext(activity);
        openNextProgramme(activity, 0);
        assertNull(AppHost.viewWithText(top(activity), "Set Reminder"));
        assertNull(AppHost.viewWithText(top(activity), "Remove Reminder"));

        // The next login, from the menu, brings the server's list back.
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 3000));
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        top(activity).findViewById(R.id.rlImgMenu).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 3000));
        tapTop(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        // signIn starts from the login screen the menu opened and waits for HOME; the refetched
        // list must hold the same reminder.
        signIn(activity);
        List<Reminder> reminders = UserDataMgr.getInstance().getReminders(activity);
        assertEquals(1, reminders.size());
        assertEquals(id, reminders.get(0).id);
    }

    // ---------------------------------------------------------------------------------------------

    private interface Condition {
        /**
         * Polled by waitFor until true or out of time.
         */
        boolean holds();
    }

    /**
     * Polls about every 100 ms through AppHost.settle and returns silently on timeout; callers
     * assert the outcome themselves.
     */
    private static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
    }

    private static List<String> listOf(String... texts) {
        List<String> out = new ArrayList<>();
        for (String text : texts) {
            out.add(text);
        }
        return out;
    }

    /** Waits until the top screen shows (or no longer shows) the text. */
    private static void waitForTexts(final Activity activity, final boolean shown, final String text) {
        waitFor(new Condition() {
            public boolean holds() {
                return AppHost.texts(top(activity)).contains(text) == shown;
            }
        }, 5000);
        // The text is the assertion's message, so a failure names what was awaited.
        assertEquals(text, shown, AppHost.texts(top(activity)).contains(text));
    }

    /** If a 30-minute slot ends within the given seconds, waits until it has ended. */
    private static void waitClearOfSlotEnd(long seconds) {
        // Slots start at multiples of 1800 s from the epoch; e.g. at now = 3601790, now / 1800 =
        // 2000, so slotEnd = 2001 × 1800 = 3601800, and with seconds = 60 the gap of 10 s makes
        // the method wait until 3601801. The 60-minute slots end on multiples of 3600, which are
        // multiples of 1800 too, so the check covers them as well.
        long now = System.currentTimeMillis() / 1000;
        long slotEnd = (now / 1800 + 1) * 1800;
        if (slotEnd - now < seconds) {
            // The extra second puts the wait past the boundary, so the new slot has begun.
            while (System.currentTimeMillis() / 1000 < slotEnd + 1) {
                AppHost.settle(200);
            }
        }
    }

    /**
     * Makes the server's reminder offset bring the next programme of Galderel One due about 75 s
     * from now (time enough to log in and set the reminder on a slow machine); returns that
     * programme's start.
     */
    private static long dueReminderSetUp() {
        // 180 s clear makes the next slot start at least 180 s away, so the offset below stays at
        // least 105; e.g. now = 3601000 gives start = 3601800 and offset = 800 − 75 = 725, putting
        // the due moment, start less offset, at now + 75.
        waitClearOfSlotEnd(180);
        long now = System.currentTimeMillis() / 1000;
        long start = (now / 1800 + 1) * 1800;
        AppHost.startServer().setting("reminder-offset", String.valueOf(start - now - 75));
        return start;
    }

    /** Sets a reminder on Galderel One's next programme; returns the alert the server's template gives. */
    private static String setReminderOnNextOfGalderelOne(Activity activity, long start) {
        openNowNext(activity);
        openNextProgramme(activity, 0);
        tapTop(activity, "Set Reminder");
        waitForTexts(activity, true, "Remove Reminder");
        Reminder reminder = UserDataMgr.getInstance().getReminders(activity).get(0);
        // The reminder's start must equal the slot start dueReminderSetUp computed, so its offset
        // times the alert as intended.
        assertEquals(start, DateUtils.ISO8601ToUnixTs(reminder.startDate));
        // Builds the text the server's template is expected to give for this programme.
        return reminder.program.title + " starts soon on Galderel One.";
    }

    /** How many dialogs shown so far carried the text. */
    private static int shownWith(String text) {
        // Counts every dialog shown so far, dismissed ones included, which is why j87a can still
        // count exactly one after tapping OK.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                count++;
            }
        }
        return count;
    }

    private static Activity startLoggedIn() throws Exception {
        // The controller is kept in the static field so tidyUp destroys this activity.
        controller = AppHost.startAtHome();
        Activity activity = controller.get();
        logIn(activity);
        return activity;
    }

    /** From START: LOGIN, the demo user, SIGN IN; waits for HOME. */
    private static void logIn(Activity activity) {
        AppHost.tap(activity, "LOGIN");
        // Expects the START screen, where LOGIN is shown.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        signIn(activity);
    }

    private static void signIn(Activity activity) {
        // Fills in the demo user's credentials, then climbs from the SIGN IN text to its first
        // clickable ancestor and clicks it, waiting up to 10 s for HOME.
        View login = top(activity);
        ((EditText) login.findViewById(R.id.etUsername)).setText("demo@mail.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        View button = AppHost.viewWithText(login.findViewById(R.id.rlBtnSignIn), "SIGN IN");
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
    }

    /** Home's TV tab, then its Now & Next row's title. */
    private static void openNowNext(Activity activity) {
        // Both taps go through home's TV tab to the Now & Next board.
        AppHost.tap(activity, "TV");
        AppHost.tap(activity, "Now & Next");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_NOW_NEXT, 5000));
    }

    /** On the board: the "Next" header, then the channel's next programme. */
    private static void openNextProgramme(final Activity activity, int channel) {
        // Touching the "Next" header brings the next row into view; the wait ends once adapter
        // position 1 has a holder, and the channel index picks the cell within that row.
        touch(AppHost.viewWithText(top(activity), "Next"));
        waitFor(new Condition() {
            public boolean holds() {
                return programmes(activity).findViewHolderForAdapterPosition(1) != null;
            }
        }, 5000);
        ViewGroup nextRow = (ViewGroup) programmes(activity).findViewHolderForAdapterPosition(1).itemView;
        touch(nextRow.getChildAt(channel).findViewById(R.id.llChannelProgramTxt));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_PROGRAM, 5000));
    }

    /** The view, which the screen shows: visible, with some of its area inside its parents'. */
    private static View drawn(View view) {
        // Fails unless the view is shown and part of its area lies inside its parents'.
        assertTrue(view.isShown() && view.getGlobalVisibleRect(new Rect()));
        return view;
    }

    private static RecyclerView programmes(Activity activity) {
        // The board's programme rows: position 0 is running now, position 1 is next.
        return top(activity).findViewById(R.id.rvEpgChannelProgram);
    }

    /** The first channel's running programme's "HH:mm . N min left", as of now. */
    private static String minutesLeftNow(Activity activity) {
        // Keeps the drawn start time, the text before " . ", and recomputes the minutes from the
        // real clock; e.g. at 10:17:30 in a slot ending 10:30:00, 750 s remain, giving "10:00 .
        // 12" followed by the min-left resource string.
        String shown = AppHost.texts(programmes(activity)).get(1);
        String startText = shown.substring(0, shown.indexOf(" . "));
        long now = System.currentTimeMillis() / 1000;
        long slotEnd = (now / 1800 + 1) * 1800;
        return startText + " . " + (slotEnd - now) / 60 + " " + DataStore.getInstance().findResourceString("_min_left_");
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        // The text is the assertion's message, so a missing row names what was looked for.
        View view = AppHost.viewWithText(root, text);
        assertNotNull(text, view);
        // Climbs until the parent is the RecyclerView, so the view returned is the list item.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches only the day views currently drawn, and fails listing their texts when none
     * matches.
     */
    private static View dayView(View guide, String day) {
        RecyclerView days = guide.findViewById(R.id.rvTVGuideDays);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (AppHost.texts(days.getChildAt(i)).contains(day)) {
                return days.getChildAt(i).findViewById(R.id.llEPGDayNameContainer);
            }
        }
        throw new AssertionError("No " + day + " in " + AppHost.texts(days));
    }
}

