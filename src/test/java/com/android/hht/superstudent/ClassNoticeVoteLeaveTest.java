package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.entity.ClassNoticeInfo;
import com.android.hht.superstudent.entity.ClassVoteEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** Class notices, votes and leave, each opened from its entry on the class-circle tab. */
@RunWith(RobolectricTestRunner.class)
public class ClassNoticeVoteLeaveTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /** Opens the screen that the class-circle tab's entry starts. */
    private static <T extends Activity> T fromCircle(int entry, Class<T> screen) throws Exception {
        SuperActivity main = ClassRoundTest.openCircle();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListAdapter waitRows(Activity screen, int list, int count) throws Exception {
        ListView view = screen.findViewById(list);
        Backend.waitFor(() -> view.getAdapter() != null && ClassRoundTest.rows(view).getCount() == count);
        return ClassRoundTest.rows(view);
    }

    @Test
    public void noticesShowTheirDetailsAndOpenTheirScreen() throws Exception {
        ClassNoticeActivity notices = fromCircle(R.id.class_round_notice, ClassNoticeActivity.class);
        ListView list = notices.findViewById(R.id.cnotice_list);
        View row = waitRows(notices, R.id.cnotice_list, 2).getView(0, null, list);
        assertEquals("家长会通知", ClassRoundTest.text(row, R.id.cc_classchatMsgTitle));
        assertEquals("本周五下午三点在教室开家长会。", ClassRoundTest.text(row, R.id.cc_classchatMsgDesc));
        assertEquals("王老师", ClassRoundTest.text(row, R.id.cc_classchatMsgSender));
        assertEquals("三年级一班", ClassRoundTest.text(row, R.id.cc_classchatMsgClazz));

        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(ClassNoticeInfoActivity.class.getName(), open.getComponent().getClassName());
        ClassNoticeInfoActivity info = Robolectric.buildActivity(ClassNoticeInfoActivity.class, open).setup().get();
        assertEquals("家长会通知", ClassRoundTest.text(info, R.id.lnotice_info_title));
    }

    @Test
    public void noticesPageOnAfterANoticeWasOpened() throws Exception {
        JSONArray notices = server.state().getJSONArray("notices");
        for (int i = 1; i <= 23; i++) {
            notices.put(new JSONObject(notices.getJSONObject(1).toString()).put("ann_id", "41" + i).put("ann_title", "数学通知" + i));
        }
        SuperActivity main = ClassRoundTest.openCircle();
        main.findViewById(R.id.class_round_notice).performClick();
        ActivityController<ClassNoticeActivity> screen = Robolectric.buildActivity(ClassNoticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitRows(screen.get(), R.id.cnotice_list, 20);
        screen.pause().stop().restart().start().resume();
        ((View) screen.get().findViewById(R.id.load_more).getParent()).performClick();
        ListAdapter rows = waitRows(screen.get(), R.id.cnotice_list, 25);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((ClassNoticeInfo) rows.getItem(i)).getCnTitle());
        }
        assertEquals(25, titles.size());
    }

    @Test
    public void emptyNoticeListSaysSo() throws Exception {
        server.state().put("notices", new JSONArray());
        ClassNoticeActivity notices = fromCircle(R.id.class_round_notice, ClassNoticeActivity.class);
        Backend.waitFor(() -> notices.findViewById(R.id.no_notice_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noticeIsConfirmedOnceAndStaysConfirmed() throws Exception {
        ClassNoticeActivity notices = fromCircle(R.id.class_round_notice, ClassNoticeActivity.class);
        ListView list = notices.findViewById(R.id.cnotice_list);
        View row = waitRows(notices, R.id.cnotice_list, 2).getView(0, null, list);
        TextView confirm = row.findViewById(R.id.cnotice_makesure);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, ClassRoundTest.rows(list).getView(1, null, list).findViewById(R.id.cnotice_makesure).getVisibility());

        list.performItemClick(row, 1, 0);
        ClassNoticeInfoActivity info = Robolectric.buildActivity(ClassNoticeInfoActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        TextView button = info.findViewById(R.id.lnotice_isowrequest);
        button.performClick();
        Backend.waitFor(() -> "已确认".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertEquals(1, server.state().getJSONArray("notice_replies").length());

        ClassNoticeActivity again = fromCircle(R.id.class_round_notice, ClassNoticeActivity.class);
        View reloaded = waitRows(again, R.id.cnotice_list, 2).getView(0, null, again.findViewById(R.id.cnotice_list));
        assertEquals("已确认", ClassRoundTest.text(reloaded, R.id.cnotice_makesure));
        assertFalse(reloaded.findViewById(R.id.cnotice_makesure).isEnabled());
    }

    @Test
    public void sendersProfileShowsTheTeacher() throws Exception {
        ClassNoticeActivity notices = fromCircle(R.id.class_round_notice, ClassNoticeActivity.class);
        ListView list = notices.findViewById(R.id.cnotice_list);
        waitRows(notices, R.id.cnotice_list, 2).getView(0, null, list).findViewById(R.id.cc_classchatMsgSender).performClick();
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals("900", open.getStringExtra("uid"));
        ContactInfoActivity contact = Robolectric.buildActivity(ContactInfoActivity.class, open).setup().get();
        Backend.waitFor(() -> ClassRoundTest.text(contact, R.id.tvContactName).length() > 0);
        assertEquals("王老师", ClassRoundTest.text(contact, R.id.tvContactName));
        assertTrue(ClassRoundTest.text(contact, R.id.tvContactMyclass).contains("三年级一班"));
        assertTrue(ClassRoundTest.text(contact, R.id.tvContactMyschool).contains("实验小学"));
        assertTrue(ClassRoundTest.text(contact, R.id.tvContactSubject).contains("语文"));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.llContactTeacher).getVisibility());
        contact.findViewById(R.id.ivContactMobile).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        // found through the cloud search the number is masked, and sending a message dials nothing
        ContactInfoActivity found = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(open).putExtra("bIsCloudSearch", true)).setup().get();
        Backend.waitFor(() -> ClassRoundTest.text(found, R.id.tvContactName).length() > 0);
        found.findViewById(R.id.mBtn_sendMessage).performClick();
        assertNull(shadowOf(found).getNextStartedActivity());
    }

    @Test
    public void votesShowTheirTitleAuthorAndState() throws Exception {
        server.state().getJSONArray("teachers").getJSONObject(0).put("avatar", server.url() + "files/work/201/lesson3.png");
        server.state().getJSONArray("votes").getJSONObject(1).put("uid", "901");
        CLassVoteActivity votes = fromCircle(R.id.class_round_vote, CLassVoteActivity.class);
        ListView list = votes.findViewById(R.id.activity_classvote_listview);
        ListAdapter rows = waitRows(votes, R.id.activity_classvote_listview, 2);
        View open = rows.getView(0, null, list);
        assertEquals("春游去哪里", ClassRoundTest.text(open, R.id.tv_item_class_vote_title));
        assertEquals("王老师", ClassRoundTest.text(open, R.id.tv_item_class_vote_weixin_name));
        assertEquals("进行中", ClassRoundTest.text(open, R.id.btn_item_class_vote_state));
        ImageView avatar = open.findViewById(R.id.iv_item_class_vote_home_photo_icon);
        Backend.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.normal_header);
        // the row's view shown again for a vote by a teacher without a picture
        View over = rows.getView(1, open, list);
        assertEquals("运动会日期", ClassRoundTest.text(over, R.id.tv_item_class_vote_title));
        assertEquals("已结束", ClassRoundTest.text(over, R.id.btn_item_class_vote_state));
        assertEquals(R.drawable.normal_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void votesPageOnAfterAVoteWasOpenedAndLeft() throws Exception {
        JSONArray votes = server.state().getJSONArray("votes");
        for (int i = 1; i <= 43; i++) {
            votes.put(new JSONObject(votes.getJSONObject(1).toString()).put("vote_id", "6" + i).put("v_title", "投票" + i));
        }
        CLassVoteActivity screen = fromCircle(R.id.class_round_vote, CLassVoteActivity.class);
        View footer = (View) screen.findViewById(R.id.load_more).getParent();
        waitRows(screen, R.id.activity_classvote_listview, 20);
        footer.performClick();
        waitRows(screen, R.id.activity_classvote_listview, 40);
        screen.onActivityResult(0, Activity.RESULT_CANCELED, null);
        footer.performClick();
        ListAdapter rows = waitRows(screen, R.id.activity_classvote_listview, 45);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((ClassVoteEntity) rows.getItem(i)).getVoteTitle());
        }
        assertEquals(45, titles.size());
    }

    private static CLassVoteDetailsActivity openVote(int position) throws Exception {
        CLassVoteActivity votes = fromCircle(R.id.class_round_vote, CLassVoteActivity.class);
        ListView list = votes.findViewById(R.id.activity_classvote_listview);
        waitRows(votes, R.id.activity_classvote_listview, 2);
        list.performItemClick(ClassRoundTest.rows(list).getView(position, null, list), position + 1, 0);
        Intent open = shadowOf(votes).getNextStartedActivity();
        CLassVoteDetailsActivity details = Robolectric.buildActivity(CLassVoteDetailsActivity.class, open).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return details;
    }

    private static CheckBox option(CLassVoteDetailsActivity details, int i) {
        return ((ViewGroup) details.findViewById(R.id.classvote_details_item_lv)).getChildAt(i).findViewById(R.id.checkBox1);
    }

    @Test
    public void voteUpToItsMaximumThenSeeTheResults() throws Exception {
        CLassVoteDetailsActivity details = openVote(0);
        assertTrue(ClassRoundTest.text(details, R.id.classvote_details_list_item_endtime).startsWith("截止时间："));
        option(details, 0).performClick();
        option(details, 2).performClick();
        option(details, 1).performClick();
        assertEquals("最多只能选2项", ShadowToast.getTextOfLatestToast());
        assertFalse(option(details, 1).isChecked());

        details.findViewById(R.id.commite_btn).performClick();
        Backend.waitFor(() -> ClassRoundTest.text(details, R.id.classvote_details_hadvote).length() > 0);
        assertEquals("已投票(1人)", ClassRoundTest.text(details, R.id.classvote_details_hadvote));
        assertEquals(2, server.state().getJSONArray("vote_choices").length());
        assertEquals(View.GONE, details.findViewById(R.id.commite_btn).getVisibility());
    }

    @Test
    public void voteThatIsOverShowsItsResults() throws Exception {
        Backend.student().put("avatar", server.url() + "files/work/201/lesson3.png");
        server.state().put("vote_choices", new JSONArray().put(new JSONObject().put("vote_id", "502").put("answer_id", "502-1").put("uid", "1002"))
                .put(new JSONObject().put("vote_id", "502").put("answer_id", "502-2").put("uid", "1001")));
        CLassVoteDetailsActivity details = openVote(1);
        assertEquals("已结束", ClassRoundTest.text(details, R.id.classvote_details_list_item_content));
        Backend.waitFor(() -> ClassRoundTest.text(details, R.id.classvote_details_hadvote).length() > 0);
        assertEquals("已投票(2人)", ClassRoundTest.text(details, R.id.classvote_details_hadvote));
        assertFalse(option(details, 0).isClickable());

        // a voter's cell shown again for a voter without a picture
        android.widget.GridView voters = details.findViewById(R.id.classvote_show_had_vote);
        int pictured = "李明".equals(ClassRoundTest.text(voters.getAdapter().getView(0, null, voters), R.id.tv_item_classvote_had_select_name)) ? 0 : 1;
        View cell = voters.getAdapter().getView(pictured, null, voters);
        ImageView avatar = cell.findViewById(R.id.iv_item_classvote_had_select_avatar);
        Backend.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.normal_header);
        voters.getAdapter().getView(1 - pictured, cell, voters);
        assertEquals(R.drawable.normal_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leaveListsShowPendingAndPastRequests() throws Exception {
        SickLeaveActivity leave = fromCircle(R.id.class_round_leave, SickLeaveActivity.class);
        ViewGroup container = leave.findViewById(R.id.fl_container);
        Backend.waitFor(() -> container.findViewById(R.id.id_null_info).getVisibility() == View.VISIBLE);

        leave.findViewById(R.id.history_rbtn).performClick();
        Backend.waitFor(() -> ((ListView) container.findViewById(R.id.id_work_list)).getAdapter() != null);
        ListView list = container.findViewById(R.id.id_work_list);
        View row = ClassRoundTest.rows(list).getView(0, null, list);
        assertEquals("发烧请假一天", ClassRoundTest.text(row, R.id.reason_for_student));
        assertEquals("同意", ClassRoundTest.text(row, R.id.leave_item_state));
        assertEquals("1天", ClassRoundTest.text(row, R.id.leave_time_count));
        long start = server.state().getJSONArray("leaves").getJSONObject(0).getLong("n_stime") * 1000;
        assertEquals("开始：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)),
                ClassRoundTest.text(row, R.id.leave_item_start_time));
    }

    /** The request screen as SickLeaveActivity's (hidden) button starts it. */
    private static RequestLeaveActivity requestScreen() throws Exception {
        RequestLeaveActivity request = Robolectric.buildActivity(RequestLeaveActivity.class,
                new Intent().putExtra("childID", "1001")).setup().get();
        Backend.waitFor(() -> ClassRoundTest.text(request, R.id.tv_choose_teacher).length() > 0);
        return request;
    }

    /** Picks a day and hour in the start (or end) picker and presses OK. */
    private static void pick(RequestLeaveActivity request, int layout, Calendar when) {
        request.findViewById(layout).performClick();
        PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        picker.getTimePicker().setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        picker.getTimePicker().setCurrentMinute(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 9);
        return c;
    }

    @Test
    public void leaveRequestGoesToThePreselectedTeacherAndShowsAsPending() throws Exception {
        RequestLeaveActivity request = requestScreen();
        assertEquals("王老师", ClassRoundTest.text(request, R.id.tv_choose_teacher));
        pick(request, R.id.start_time_layout, daysFromNow(1));
        pick(request, R.id.stop_time_layout, daysFromNow(2));
        Backend.type(request, R.id.request_reason, "去医院复查");
        request.findViewById(R.id.menu_text).performClick();
        Backend.waitFor(request::isFinishing);
        assertEquals("请假已提交", ShadowToast.getTextOfLatestToast());

        SickLeaveActivity leave = fromCircle(R.id.class_round_leave, SickLeaveActivity.class);
        ViewGroup container = leave.findViewById(R.id.fl_container);
        Backend.waitFor(() -> ((ListView) container.findViewById(R.id.id_work_list)).getAdapter() != null);
        ListView list = container.findViewById(R.id.id_work_list);
        assertEquals("去医院复查", ClassRoundTest.text(ClassRoundTest.rows(list).getView(0, null, list), R.id.reason_for_student));
        assertEquals("900", server.state().getJSONArray("leaves").getJSONObject(1).getString("n_receiver_uid"));
    }

    @Test
    public void anotherTeacherIsPickedFromTheList() throws Exception {
        RequestLeaveActivity request = requestScreen();
        request.findViewById(R.id.choose_teacher_layout).performClick();
        Intent pickTeacher = HomeWorkSubmitTest.started(request, SelectClassActivity.class.getName());
        SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class, pickTeacher).setup().get();
        ListView teachers = select.findViewById(R.id.class_listview);
        assertEquals(2, teachers.getAdapter().getCount());
        teachers.getAdapter().getView(1, null, teachers).performClick();
        select.findViewById(R.id.menu_text).performClick();
        shadowOf(request).receiveResult(pickTeacher, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("刘老师", ClassRoundTest.text(request, R.id.tv_choose_teacher));

        pick(request, R.id.start_time_layout, daysFromNow(1));
        pick(request, R.id.stop_time_layout, daysFromNow(2));
        Backend.type(request, R.id.request_reason, "参加比赛");
        request.findViewById(R.id.menu_text).performClick();
        Backend.waitFor(request::isFinishing);
        assertEquals("901", server.state().getJSONArray("leaves").getJSONObject(1).getString("n_receiver_uid"));
    }

    @Test
    public void leaveChecksRefuseBadTimesAndEmptyReason() throws Exception {
        RequestLeaveActivity request = requestScreen();
        pick(request, R.id.start_time_layout, daysFromNow(3));
        pick(request, R.id.stop_time_layout, daysFromNow(2));
        request.findViewById(R.id.menu_text).performClick();
        assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());

        pick(request, R.id.start_time_layout, daysFromNow(1));
        pick(request, R.id.stop_time_layout, daysFromNow(40));
        request.findViewById(R.id.menu_text).performClick();
        assertEquals("请假时间不能超过30天", ShadowToast.getTextOfLatestToast());

        pick(request, R.id.stop_time_layout, daysFromNow(2));
        request.findViewById(R.id.menu_text).performClick();
        assertEquals("理由不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(request.isFinishing());
    }
}
