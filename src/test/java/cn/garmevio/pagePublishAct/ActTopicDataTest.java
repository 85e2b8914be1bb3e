package cn.garmevio.pagePublishAct;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.garmevio.utils.FileUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The topics of the publish page: a server reply gives the chips and is cached, a failed reply
 * keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActTopicDataTest {

    @Test
    public void aReplyGivesTheTopicsAndIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        String reply = "{\"code\":200,\"message\":\"Success!\",\"ver\":\"7\",\"data\":{\"ret_data\":["
                + "{\"tag_name\":\"spring\",\"full_tag_name\":\"#spring walk#\"},"
                + "{\"tag_name\":\"no full name\"}]}}";

        ActTopicData.parseTopics(context, reply, true);
        ActTopicData.parseTopics(context, "{\"code\":500,\"message\":\"error\"}", true);

        List<ActTopic> topics = ActTopicData.getTopics(context);
        assertEquals(1, topics.size());
        assertEquals("spring", topics.get(0).getTagName());
        assertEquals("#spring walk#", topics.get(0).getFullTagName());
        assertEquals(reply, FileUtils.readFile(FileUtils.getSdcardPath() + "PocoJane/appdata/HomePageRes/act_topic.json"));
    }
}
