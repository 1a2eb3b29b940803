/*
 * Drives ReplyMessageActivity under Robolectric against the local SchoolApiServer that
 * StartApp.signIn starts, and reads each row straight from the list the activity fills. Every test
 * opens the same thread: setup signs in, empties FileProvider's cache, builds the activity for
 * staff user 7 and waits for the server's answer before looking up the list. After that, the
 * helpers click a widget in a row and then wait again with StartApp.awaitReplies, so the
 * assertions see the list as it is after the network call and the rebind. The tests cover how rows
 * are laid out, replying, reply and download failures, attachment previews, saving files and
 * opening them by type.
 */
package com.dalbenia.rkinternational.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.StartApp;
import com.dalbenia.rkinternational.activity.ReplyMessageActivity;
import com.dalbenia.rkinternational.utils.Utility;
import com.folioreader.FolioReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import schoolapi.SchoolApiServer;

/** Jobs 5-9: the thread with staff member 7, opened from ReplyMessageActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReplyMessageAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolApiServer server;
    private ReplyMessageActivity activity;
    private ListView list;

    @Before
    public void openThread() throws Exception {
        // The returned server is kept so stopServer can shut it down after each test, and so
        // replyErrors can stop it early to make a call fail.
        server = StartApp.signIn();
        // FileProvider keeps the folder it first saw; each test has a new one.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() runs the activity up to resumed. The StaffUserId extra picks the thread; the
        // stub server returns only the messages between the signed-in user and this id.
        activity = Robolectric.buildActivity(ReplyMessageActivity.class,
                new Intent(app, ReplyMessageActivity.class).putExtra("StaffUserId", 7)).setup().get();
        // The inbox call answers asynchronously, so the list is read only after this wait; before
        // it, the adapter may still be empty.
        StartApp.awaitReplies();
        // PullToRefreshListView wraps an inner ListView with a pull header. That header is why the
        // list's adapter is a HeaderViewListAdapter and why row() adds the header count.
        list = ((PullToRefreshListView) activity.findViewById(R.id.list_reply_messages)).getRefreshableView();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ReplyMessageAdapter adapter() {
        // Unwraps the header adapter to reach the ReplyMessageAdapter, so tests can read and edit
        // its mReplyList directly.
        return (ReplyMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        // Maps an adapter position to a child index. For example, with 1 header and the first
        // visible position at 0, position 2 is child 3. Only laid-out rows are children, so a row
        // scrolled off screen gives null; the class-wide h2000dp screen is tall enough that every
        // row is laid out.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private File announcement(String name) {
        // The folder downloads are saved into. Tests use it to check saved files and to plant a
        // file that counts as already downloaded.
        return new File(Utility.getStorageDir(app) + "/MyClassBoard/Announcements/" + name);
    }

    private static int linkCount(View row, int id) {
        // The cast assumes the view holds styled text; a view given a plain String would throw
        // here instead of returning 0.
        Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
        return text.getSpans(0, text.length(), URLSpan.class).length;
    }

    private Dialog openReply(int position, String reply) {
        // Only opens the reply dialog and types the text. Nothing is sent until send() is called,
        // so a test can inspect the dialog first.
        row(position).findViewById(R.id.reply_chat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chat_edit_text_reply)).setText(reply);
        return dialog;
    }

    private static void send(Dialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.enter_chat_reply).performClick();
        // Waits for the reply call and for the thread reload that follows it.
        StartApp.awaitReplies();
    }

    private void download(int position) throws InterruptedException {
        row(position).findViewById(R.id.download_image).performClick();
        StartApp.awaitReplies();
    }

    @Test
    public void threadShowsOwnMessagesRightAndOthersLeftWithLinks() {
        // The thread with staff user 7 holds four messages in the server's data.
        assertEquals(4, adapter().getCount());
        View received = row(0);
        // A message from the other side uses the left bubble and offers a reply button. Its
        // quoted-reply view stays hidden because it answers nothing.
        assertEquals(View.VISIBLE, received.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, received.findViewById(R.id.right).getVisibility());
        assertEquals(View.VISIBLE, received.findViewById(R.id.reply_chat).getVisibility());
        assertEquals("The new timetable is attached.", text(received, R.id.from_messages));
        assertEquals("01 Dec 2026 09:00", text(received, R.id.from_time_duration));
        assertEquals(View.GONE, received.findViewById(R.id.from_reply_messages).getVisibility());

        View sent = row(1);
        assertEquals(View.GONE, sent.findViewById(R.id.left).getVisibility());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.right).getVisibility());
        assertEquals("Thank you, sir.", text(sent, R.id.to_messages));
        // A reply shows the text of the message it answers. The quote appears without markup here,
        // while the reply dialog below shows the same message with its raw <b> tags.
        assertEquals("The new timetable is attached.", text(sent, R.id.to_reply_messages));

        assertEquals(1, linkCount(row(2), R.id.from_messages));
        assertEquals(1, linkCount(row(3), R.id.from_messages));
        // Row 0 has no link and rows 2 and 3 have one link each, so links are detected per message
        // rather than added to every row.
        assertEquals(0, linkCount(received, R.id.from_messages));
    }

    @Test
    @Config(qualifiers = "h600dp")
    public void replyIsSentAndThreadReloadsOldestFirst() throws Exception {
        Dialog dialog = openReply(0, "Got it, thanks");
        // The dialog quotes the stored message source with its markup, unlike the row, which
        // renders it.
        assertEquals("The <b>new timetable</b> is attached.", text(dialog.getWindow().getDecorView(), R.id.message));
        send(dialog);

        assertFalse(dialog.isShowing());
        assertEquals(5, adapter().getCount());
        // A first visible position above 0 proves the list scrolled. The last visible position,
        // the header count plus 4, is the new reply at adapter position 4.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(list.getHeaderViewsCount() + 4, list.getLastVisiblePosition());
        View reply = row(4);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.right).getVisibility());
        assertEquals("Got it, thanks", text(reply, R.id.to_messages));
        assertEquals("The new timetable is attached.", text(reply, R.id.to_reply_messages));
        // The reload keeps the thread oldest first: the reply is added at the end and earlier rows
        // keep their positions.
        assertEquals("Thank you, sir.", adapter().mReplyList.get(1).getMessage());
    }

    @Test
    public void replyErrors() throws Exception {
        // A reply of only spaces counts as empty. It gives the toast and leaves the dialog open,
        // and the dialog is then dismissed by hand so getLatestDialog finds the next one.
        Dialog empty = openReply(0, "  ");
        send(empty);
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());
        empty.dismiss();

        // The stub server answers "0" for a MessageID it does not hold, which the activity shows
        // as a sending error. Pressing OK reloads the thread from the server, which restores id 1
        // and still holds 4 messages, because nothing was stored.
        adapter().mReplyList.get(0).setMessageID(99);
        send(openReply(0, "Is this the right one?"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message sending error.Try again !!", text(error.getWindow().getDecorView(), android.R.id.message));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.awaitReplies();
        assertEquals(1, adapter().mReplyList.get(0).getMessageID());
        assertEquals(4, adapter().getCount());

        // With the server stopped, the request itself fails, which brings up a different alert
        // from the "0" answer above.
        server.stop();
        send(openReply(0, "Anyone there?"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(text(alert.getWindow().getDecorView(), android.R.id.message).contains("could not be reached"));
    }

    @Test
    public void attachmentPreviewIsBlurredUntilDownloaded() throws Exception {
        ImageView pdf = row(0).findViewById(R.id.detail_event_imageview_listitem);
        Bitmap blurred = ((BitmapDrawable) pdf.getDrawable()).getBitmap();
        // Before download, the PDF row shows a generated preview bitmap rather than the PDF icon.
        // One pixel of it is compared with a fixed colour.
        assertEquals(Color.rgb(105, 23, 23), blurred.getPixel(24, 24));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_image).getVisibility());

        View image = row(3);
        assertEquals(View.VISIBLE, image.findViewById(R.id.download_image).getVisibility());
        Bitmap photo = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.detail_event_imageview_listitem)).getDrawable()).getBitmap();
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.blue(middle) < 229 && Color.red(middle) > 30);

        // Once the file is downloaded, the preview switches to the pdf_icon resource and the
        // download button is hidden.
        download(0);
        assertEquals(R.drawable.pdf_icon, shadowOf(pdf.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(0).findViewById(R.id.download_image).getVisibility());
    }

    @Test
    public void downloadSavesAttachmentIntoAnnouncements() throws Exception {
        row(0).findViewById(R.id.download_image).performClick();
        // The progress bar shows as soon as the click happens, before any reply arrives. Row 2's
        // download then starts while row 0's is still in flight, so both downloads run at the same
        // time.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBar1).getVisibility());
        row(2).findViewById(R.id.download_image).performClick();
        StartApp.awaitReplies();
        // The expected bytes are read from the stub server's files folder by a relative path, so
        // this test must run with the project root as its working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/timetable.pdf").toPath()),
                Files.readAllBytes(announcement("Timetable.pdf").toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/chapter3.epub").toPath()),
                Files.readAllBytes(announcement("Chapter3.epub").toPath()));
        assertEquals(View.GONE, row(0).findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void downloadErrors() throws Exception {
        // A FileName that climbs out of the folder must write nothing outside Announcements. The
        // row must also return to its state before the download: no progress bar, download button
        // shown and preview unchanged.
        adapter().mReplyList.get(0).setFileName("../escape.pdf");
        download(0);
        assertFalse(announcement("../escape.pdf").exists());
        assertEquals(View.GONE, row(0).findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_image).getVisibility());
        ImageView pdf = row(0).findViewById(R.id.detail_event_imageview_listitem);
        assertEquals(Color.rgb(105, 23, 23), ((BitmapDrawable) pdf.getDrawable()).getBitmap().getPixel(24, 24));

        // With no active network, the download gives the connectivity toast and saves no file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download(2);
        assertEquals("Check your Network Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(announcement("Chapter3.epub").exists());
    }

    @Test
    public void downloadedAttachmentsOpen() throws Exception {
        download(2);
        row(2).findViewById(R.id.detail_event_imageview_listitem).performClick();
        // Epub files open in FolioReader, which the stub records instead of showing.
        assertEquals(announcement("Chapter3.epub").getAbsolutePath(), FolioReader.get().openedBook);

        download(0);
        row(0).findViewById(R.id.detail_event_imageview_listitem).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // PDFs open through ACTION_VIEW with a FileProvider content URI under the announcements
        // root. The FileProvider cache is cleared in setup because that root points at each test's
        // own storage folder.
        assertEquals("content://com.dalbenia.rkinternational.fileprovider/announcements/Timetable.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void videosOpenAsVideoAndUnknownTypesToast() throws Exception {
        // A one-byte Clip.mp4 planted in Announcements makes message 1 count as downloaded, once
        // the adapter rebinds after notifyDataSetChanged.
        announcement("").mkdirs();
        Files.write(announcement("Clip.mp4").toPath(), new byte[]{1});
        adapter().mReplyList.get(1).setFileName("Clip.mp4");
        adapter().mReplyList.get(1).setFilePath("http://school/files/Clip.mp4");
        adapter().notifyDataSetChanged();
        StartApp.awaitReplies();
        row(1).findViewById(R.id.detail_event_imageview_listitem).performClick();
        // Robolectric records any started intent by default, so null here means the click checks
        // for an app that can show video before starting anything.
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "Player";
        Uri clip = Uri.parse("content://com.dalbenia.rkinternational.fileprovider/announcements/Clip.mp4");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/*"), player);
        row(1).findViewById(R.id.detail_event_imageview_listitem).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        download(0);
        // With checkActivities(true), starting an intent that no app handles throws. The PDF click
        // must survive that and show the toast instead.
        shadowOf(app).checkActivities(true);
        row(0).findViewById(R.id.detail_event_imageview_listitem).performClick();
        assertEquals("Please download the Docs supported App from Play store to view the file", ShadowToast.getTextOfLatestToast());
    }
}
