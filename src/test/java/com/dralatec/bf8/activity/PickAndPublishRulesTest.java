package com.dralatec.bf8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.recorder.encoder.TestMp4;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules the upload path rests on: which local clips may be picked together, and what the
 * publish form refuses before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAndPublishRulesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private SelectLocalVideoActivity picker() {
        return Robolectric.buildActivity(SelectLocalVideoActivity.class,
                new Intent().putExtra("activity_id", 3)).setup().get();
    }

    /** A 5 s clip of width x height handed back by the file manager. */
    private void pick(SelectLocalVideoActivity picker, String name, int width, int height) throws Exception {
        File clip = TestMp4.write(dir.newFile(name), 0, 5000, 0, 1, width, height);
        picker.onActivityResult(SelectLocalVideoActivity.CHOOSE_VIDEO_SUCCESS, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
    }

    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.video_count)).getText().toString();
    }

    @Test
    public void aClipAboveFullHdIsPickedOnlyAlone() throws Exception {
        SelectLocalVideoActivity picker = picker();
        pick(picker, "a.mp4", 1280, 720);
        pick(picker, "big.mp4", 3840, 2160);
        assertEquals(picker.getString(R.string.video_px_too_high_to_add), ShadowToast.getTextOfLatestToast());
        assertEquals("1", count(picker));

        picker = picker();
        pick(picker, "big2.mp4", 1080, 2160);
        pick(picker, "b.mp4", 1280, 720);
        assertEquals(picker.getString(R.string.video_px_too_high_to_add_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("1", count(picker));
    }

    @Test
    public void atMostTenClipsAndTheyGoToTheEditorWithTheCampaign() throws Exception {
        SelectLocalVideoActivity picker = picker();
        for (int i = 0; i < 11; i++) {
            pick(picker, "c" + i + ".MP4", 1920, 1080);
        }
        assertEquals("10", count(picker));

        picker.findViewById(R.id.next_view).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.dralatec.bf8.videoedit.activities.VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(10, ((java.util.List<?>) editor.getSerializableExtra("check_video")).size());
        assertEquals(3, editor.getIntExtra("activity_id", 0));
    }

    @Test
    public void publishNeedsATitleOfAtMostFiftyAndAColumn() {
        UserInfoEntity user = new UserInfoEntity();
        user.setPassport("p@example");
        user.setMobile("13800000000");
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
        PublishVideoActivity form = Robolectric.buildActivity(PublishVideoActivity.class, new Intent()
                .putExtra("FILE_PATH", dir.getRoot() + "/v.mp4").putExtra("name", "v").putExtra("activity_id", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText title = form.findViewById(R.id.et_video_name);

        String[] titles = {"  ", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "标题"};
        String[] refusals = {"标题不能为空", "标题最多50字，您已输入51字", "栏目不能为空"};
        for (int i = 0; i < titles.length; i++) {
            ShadowToast.reset();
            title.setText(titles[i]);
            setField(form, "mPublishBtnClickTimeMillis", 0L);
            form.findViewById(R.id.sfl_title_right).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
    }

    private static void setField(Object o, String name, Object value) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
