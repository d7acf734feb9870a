/*
 * Runs the class-circle feature end to end under Robolectric against a stub backend. Each test
 * starts the stub server, signs in and may seed the server's JSON state. It then opens a screen,
 * clicks real views, and checks both the visible text and what the server stored. Robolectric only
 * records started activities, so the tests build each follow-up screen from the recorded intent
 * and hand activity results back by hand. Replies arrive asynchronously, so most checks poll with
 * Backend.waitFor instead of asserting at once.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.UploadDialog;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The class-circle tab and the screens it opens for posts and messages. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoundTest {
    /**
     * A new server is made for every test in setUp; tests change its state() before opening any
     * screen, because screens fetch their data as soon as they are created.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /**
     * Shared with other tests. The wait ends when rows arrive or when the empty view shows, so
     * this also works when the circle has no posts, as in emptyCircleSaysSo.
     */
    static SuperActivity openCircle() throws Exception {
        SuperActivity main = Robolectric.buildActivity(SuperActivity.class).setup().get();
        main.findViewById(R.id.radio_round).performClick();
        // The tab click posts its fragment work to the main looper; idling runs it so the list
        // exists before the wait reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Backend.waitFor(() -> posts(main).getCount() > 0 || main.findViewById(R.id.class_round_null).getVisibility() == View.VISIBLE);
        return main;
    }

    static ListAdapter posts(SuperActivity main) {
        return rows(main.findViewById(R.id.class_round_list));
    }

    static ListAdapter rows(ListView list) {
        // The circle lists carry a load-more footer, so getAdapter returns a
        // HeaderViewListAdapter; unwrapping gives counts and positions without the footer or any
        // header. A list without header or footer views would make this cast throw.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static View post(SuperActivity main, int i) {
        // Passing a null convertView inflates a new row from the adapter's current data, so clicks
        // on it reach the same listeners a shown row would.
        return posts(main).getView(i, null, main.findViewById(R.id.class_round_list));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole decor view, which also covers views outside the content layout such
        // as the title bar.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the post's detail as its row does, from its body (0), comment (1) or praise (2). */
    static ClassRoundDetailActivity detail(SuperActivity main, int i, int from) throws Exception {
        View row = post(main, i);
        row.findViewById(from == 0 ? R.id.class_round_layout : from == 1 ? R.id.class_round_comment : R.id.class_round_praise).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(from, open.getIntExtra("flage", -1));
        ClassRoundDetailActivity detail = Robolectric.buildActivity(ClassRoundDetailActivity.class, open).setup().get();
        Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.classround_head_comment)).getText().length() > 0);
        return detail;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Writes a post as student 1001, with a photo, through the edit screen. */
    private static void writePost(SuperActivity main, String content) throws Exception {
        main.findViewById(R.id.title_text).performClick();
        Intent edit = HomeWorkSubmitTest.started(main, ClassRoundEditActivity.class.getName());
        ClassRoundEditActivity editor = Robolectric.buildActivity(ClassRoundEditActivity.class, edit).setup().get();
        Backend.waitFor(() -> ((TextView) editor.findViewById(R.id.classround_name)).getText().length() > 0);
        GridView grid = editor.findViewById(R.id.classround_add_image_gv);
        // The only cell before any picture is chosen is the add cell, which opens the picture
        // picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent picker = HomeWorkSubmitTest.started(editor, SelectPicturesActivity.class.getName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                "SelectPicturesActivity.selectedPicturePath", new String[] {HomeWorkSubmitTest.picture("trip.png")}));
        // Two cells means the chosen picture plus the add cell that stays after it.
        assertEquals(2, grid.getAdapter().getCount());
        Backend.type(editor, R.id.classround_add_content_et, content);
        editor.findViewById(R.id.title_text).performClick();
        // The publish tap only starts UploadDialog; the editor finishes and shows the success
        // toast once that dialog's result comes back.
        HomeWorkSubmitTest.runForResult(editor, UploadDialog.class);
        Backend.waitFor(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The circle does not reload by itself; passing the editor's result to main is what brings
        // the new post in for the caller's wait.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void circleShowsPostsWithAuthorCountsAndPhotos() throws Exception {
        // Giving the teacher an avatar served by the stub makes the row's icon load over the
        // network instead of staying on the default header.
        server.state().getJSONArray("teachers").getJSONObject(0).put("avatar", server.url() + "files/work/201/lesson3.png");
        SuperActivity main = openCircle();
        View row = post(main, 0);
        assertEquals("王老师", text(row, R.id.class_round_name));
        assertEquals("今天的升旗仪式", text(row, R.id.class_round_content));
        assertEquals("评论", text(row, R.id.class_round_comment));

        writePost(main, "春游的照片");
        // The student's new post takes index 0 and the seeded teacher post moves to index 1.
        Backend.waitFor(() -> posts(main).getCount() == 2);
        View teacher = post(main, 1);
        ImageView icon = teacher.findViewById(R.id.class_round_icon);
        // The avatar loads asynchronously; the wait ends when the drawable is no longer the
        // default header.
        Backend.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.normal_header);
        // the teacher's row shown again for the student, who has no picture
        row = posts(main).getView(0, teacher, main.findViewById(R.id.class_round_list));
        // icon still belongs to the recycled view, so this checks that the adapter resets a reused
        // row's icon to the default, not leaving the teacher's avatar.
        assertEquals(R.drawable.normal_header, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("春游的照片", text(row, R.id.class_round_content));
        assertEquals("李明", text(row, R.id.class_round_name));
        GridView photos = row.findViewById(R.id.classround_item_gv);
        assertEquals(1, photos.getAdapter().getCount());
        // The new post is appended to resources after the seeded one, so index 1 holds its single
        // uploaded file.
        JSONObject file = server.state().getJSONArray("resources").getJSONObject(1).getJSONArray("files").getJSONObject(0);
        // the photo and its thumbnail are in the server's storage
        new java.net.URL(server.url() + "files/superstudent/" + file.getString("f_path")).openStream().close();
        new java.net.URL(server.url() + "files/superstudent" + file.getString("thumb")).openStream().close();

        // The viewer gets the full-size path, not the thumbnail, as the first entry of its picture
        // list.
        photos.getAdapter().getView(0, null, photos).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureShowOperateActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.url() + "files/superstudent/" + file.getString("f_path"),
                viewer.getStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList").get(0));
    }

    @Test
    public void cancelledUploadKeepsThePictureAndTheAddButton() throws Exception {
        // Built without an intent, so the editor works here without the main activity.
        ClassRoundEditActivity editor = Robolectric.buildActivity(ClassRoundEditActivity.class).setup().get();
        GridView grid = editor.findViewById(R.id.classround_add_image_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(editor).receiveResult(HomeWorkSubmitTest.started(editor, SelectPicturesActivity.class.getName()), Activity.RESULT_OK,
                new Intent().putExtra("SelectPicturesActivity.selectedPicturePath", new String[] {HomeWorkSubmitTest.picture("trip.png")}));
        Backend.type(editor, R.id.classround_add_content_et, "春游");
        editor.findViewById(R.id.title_text).performClick();
        // A cancelled upload brings back null data; the picture and the add cell must both stay,
        // giving two cells.
        shadowOf(editor).receiveResult(HomeWorkSubmitTest.started(editor, UploadDialog.class.getName()), Activity.RESULT_CANCELED, null);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void postChecksRefuseEmptyTextAndEmoji() throws Exception {
        // The empty-text toast comes first; only after text is typed does the emoji check run on
        // the surrogate pair for U+1F600.
        ClassRoundEditActivity editor = Robolectric.buildActivity(ClassRoundEditActivity.class).setup().get();
        editor.findViewById(R.id.title_text).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        Backend.type(editor, R.id.classround_add_content_et, "好开心\uD83D\uDE00");
        editor.findViewById(R.id.title_text).performClick();
        assertEquals("暂不支持表情", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCircleSaysSo() throws Exception {
        // Emptying resources before opening makes the first fetch return no posts, so only the
        // empty view can end openCircle's wait.
        server.state().put("resources", new JSONArray());
        SuperActivity main = openCircle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.class_round_null).getVisibility());
    }

    @Test
    public void moreThan20PostsComeInPages() throws Exception {
        // Together with the one seeded post this gives 22 posts: the first page shows 20, and a
        // footer tap loads the last 2.
        for (int i = 0; i < 21; i++) {
            HttpDao.creatClassRound("1001", "11", "动态" + i, null);
        }
        SuperActivity main = openCircle();
        assertEquals(20, posts(main).getCount());
        // The clickable footer is the parent of the load_more text, not the text view itself.
        View footer = (View) main.findViewById(R.id.load_more).getParent();
        footer.performClick();
        Backend.waitFor(() -> posts(main).getCount() == 22);
        // Once a page comes back short, the footer hides because there is nothing more to load.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void praiseFromTheRowAndDetailTogglesCountAndIcon() throws Exception {
        SuperActivity main = openCircle();
        ClassRoundDetailActivity detail = detail(main, 0, 2);
        detail.findViewById(R.id.class_detail_praise).performClick();
        Backend.waitFor(() -> "赞 1".equals(text(detail, R.id.classround_head_praise)));
        assertEquals(R.drawable.class_praised, shadowOf(((TextView) detail.findViewById(R.id.class_detail_praise))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        // The detail sets this session flag so the tab knows to reload when it resumes.
        assertEquals(Boolean.TRUE, Session.getSession().get("isUpdateClassList"));

        // back on the tab the list reloads, with the count
        main.getFragmentManager().findFragmentById(R.id.super_content).onResume();
        Backend.waitFor(() -> "1".equals(text(post(main, 0), R.id.class_round_praise)));

        // A second tap on the praise view withdraws the praise, bringing the count back to 0 and
        // restoring the unpraised icon.
        detail.findViewById(R.id.class_detail_praise).performClick();
        Backend.waitFor(() -> "赞 0".equals(text(detail, R.id.classround_head_praise)));
        assertEquals(R.drawable.class_praise, shadowOf(((TextView) detail.findViewById(R.id.class_detail_praise))
                .getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void commentAndReplyShowInThePostAndEmptyIsRefused() throws Exception {
        SuperActivity main = openCircle();
        ClassRoundDetailActivity detail = detail(main, 0, 1);
        detail.findViewById(R.id.class_detail_comment).performClick();
        // The popup is reached through its private field because it is not part of the activity's
        // view tree.
        PopupWindow input = (PopupWindow) field(detail, "reCommentWindow");
        input.getContentView().findViewById(R.id.message_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) input.getContentView().findViewById(R.id.input_edit)).setText("真棒");
        input.getContentView().findViewById(R.id.message_send).performClick();
        Backend.waitFor(() -> "评论 1".equals(text(detail, R.id.classround_head_comment)));

        ListView list = detail.findViewById(R.id.classround_detail_list);
        // list.getAdapter() here includes header views, so position 2 counts them. Clicking that
        // item makes the next comment a reply to it.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        ((EditText) input.getContentView().findViewById(R.id.input_edit)).setText("谢谢");
        input.getContentView().findViewById(R.id.message_send).performClick();
        Backend.waitFor(() -> "评论 2".equals(text(detail, R.id.classround_head_comment)));
        JSONArray comments = server.state().getJSONArray("comments");
        assertEquals("李明", comments.getJSONObject(1).getString("parent_realname"));
        // the post's author is told of both
        assertEquals(2, server.state().getJSONArray("messages").length());
    }

    @Test
    public void onlyTheAuthorMayDeleteAPost() throws Exception {
        SuperActivity main = openCircle();
        // The first post is the teacher's, so the more button in the title bar is hidden for this
        // user.
        assertEquals(View.GONE, detail(main, 0, 0).findViewById(R.id.title_text).getVisibility());

        HttpDao.creatClassRound("1001", "11", "我的动态", null);
        // Calling the fragment's onActivityResult with request code 1 and RESULT_OK makes it
        // reload, the same path a finished edit screen takes.
        main.getFragmentManager().findFragmentById(R.id.super_content).onActivityResult(1, Activity.RESULT_OK, null);
        Backend.waitFor(() -> posts(main).getCount() == 2);
        ClassRoundDetailActivity mine = detail(main, 0, 0);
        View more = mine.findViewById(R.id.title_text);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        ((PopupWindow) field(mine, "moreWindow")).getContentView().findViewById(R.id.more_centre).performClick();
        Backend.waitFor(mine::isFinishing);
        assertEquals(1, server.state().getJSONArray("resources").length());
    }

    @Test
    public void messagesListTheirNewsAndClearAfterAsking() throws Exception {
        // A praise and a comment from user 1002 on user 1001's own post make two messages, which
        // should show as an unread badge of 2.
        HttpDao.creatClassRound("1001", "11", "我的动态", null);
        String rId = server.state().getJSONArray("resources").getJSONObject(1).getString("r_id");
        HttpDao.classPraise("1002", rId);
        HttpDao.classComment("1002", rId, "不错", null);
        SuperActivity main = openCircle();
        TextView unread = main.findViewById(R.id.class_unread_num);
        Backend.waitFor(() -> "2".equals(unread.getText().toString()));

        main.findViewById(R.id.classround_msg).performClick();
        ClassRoundMessageActivity messages = Robolectric.buildActivity(ClassRoundMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = messages.findViewById(R.id.teach_message_listview);
        // The adapter is set only after the first load, so the wait checks for null before
        // unwrapping it.
        Backend.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
        // Both rows are joined because the test does not fix which message comes first.
        String shown = text(rows(list).getView(0, null, list), R.id.content_tv) + text(rows(list).getView(1, null, list), R.id.content_tv);
        assertTrue(shown.contains("张丽 评论了你的动态：不错"));
        assertTrue(shown.contains("张丽 赞了你的动态"));

        messages.findViewById(R.id.title_text).performClick();
        // Clearing asks for confirmation; only the dialog's confirm button empties the list and
        // the server's messages.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
        Backend.waitFor(() -> rows(list).getCount() == 0);
        assertEquals(0, server.state().getJSONArray("messages").length());
    }

    @Test
    public void commentsComeInPagesAndASecondTapWaitsForTheFirst() throws Exception {
        // Replacing comments with 45 entries for r_id 601 tests paging in the first post's detail:
        // 20, then 40, then the last 5.
        JSONArray comments = new JSONArray();
        server.state().put("comments", comments);
        for (int i = 0; i < 45; i++) {
            comments.put(new JSONObject().put("c_id", "c" + i).put("r_id", "601").put("c_uid", "1002")
                    .put("c_comment", "评论" + i).put("c_date", System.currentTimeMillis() / 1000).put("parent_realname", ""));
        }
        ClassRoundDetailActivity detail = detail(openCircle(), 0, 0);
        ListView list = detail.findViewById(R.id.classround_detail_list);
        Backend.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 20);
        View footer = (View) detail.findViewById(R.id.load_more).getParent();
        footer.performClick();
        // The second tap comes while the first page is still loading; the label still shows
        // loading, and the check below finds 40 rows in order with no repeat.
        footer.performClick();
        assertEquals("正在加载…", text(footer, R.id.load_more));
        Backend.waitFor(() -> rows(list).getCount() == 40);
        for (int i = 0; i < 40; i++) {
            assertEquals("评论" + i, text(rows(list).getView(i, null, list), R.id.round_detail_content));
        }
        footer.performClick();
        // The third tap loads the last 5; that page is short, so the footer hides.
        Backend.waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(45, rows(list).getCount());
    }

    @Test
    public void messagesComeInPagesAndASecondTapWaitsForTheFirst() throws Exception {
        JSONArray messages = new JSONArray();
        server.state().put("messages", messages);
        // 25 messages make one full page of 20 and a short page of 5, so a single load ends
        // paging.
        for (int i = 0; i < 25; i++) {
            messages.put(new JSONObject().put("mc_id", "m" + i).put("uid", "1001").put("function_type", "class_classicle")
                    .put("mc_date", System.currentTimeMillis() / 1000).put("mc_content", "消息" + i));
        }
        ClassRoundMessageActivity screen = Robolectric.buildActivity(ClassRoundMessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.teach_message_listview);
        Backend.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 20);
        View footer = (View) screen.findViewById(R.id.load_more).getParent();
        footer.performClick();
        // A second tap before the first returns must not fetch the same page again; 25 distinct
        // texts show that no message was added twice.
        footer.performClick();
        Backend.waitFor(() -> footer.getVisibility() == View.GONE);
        java.util.Set<String> shown = new java.util.HashSet<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            shown.add(text(rows(list).getView(i, null, list), R.id.content_tv));
        }
        assertEquals(25, rows(list).getCount());
        assertEquals(25, shown.size());
    }
}
