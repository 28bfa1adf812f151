/*
 * Parses hand-built command lines and JSON objects into each model type. It checks the fields each
 * model exposes, which inputs give null, and the helpers on Message, Channel, Member and
 * StructuredMessage. user() and FLAGS supply the sender record and the two flags that a MESG or
 * FILE needs in order to parse.
 */
package com.dortarel.jia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortarel.jia.shadow.com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {

    private static final String FLAGS = "\"is_op_msg\":false,\"is_guest_msg\":false,";

    private static String user(long id) {
        // The guest_id is g followed by the id, so getSenderId can be told apart from the numeric
        // id: user 2 gives g2.
        return "\"user\":{\"id\":" + id + ",\"name\":\"User" + id + "\",\"image\":\"u.png\",\"guest_id\":\"g" + id + "\"}";
    }

    private static Message message(long id, String text) {
        return (Message) MessageModel.parse("MESG{\"message\":\"" + text + "\"," + FLAGS + user(id) + "}", true);
    }

    @Test
    public void parseGivesEachModel() {
        Message m = (Message) MessageModel.parse(
                "MESG{\"msg_id\":7,\"ts\":1000,\"message\":\"hi\"," + FLAGS + user(2) + "}", true);
        assertEquals(7, m.getMessageId());
        assertEquals(1000, m.getTimestamp());
        assertEquals("hi", m.getMessage());
        assertEquals("User2", m.getSenderName());
        assertEquals("g2", m.getSenderId());

        // Passing false makes the model report isPast(). This SYSM has no ts and still parses.
        SystemMessage s = (SystemMessage) MessageModel.parse("SYSM{\"msg_id\":8,\"message\":\"User2 joined\"}", false);
        assertEquals(8, s.getMessageId());
        assertEquals("User2 joined", s.getMessage());
        assertTrue(s.isPast());

        FileLink f = (FileLink) MessageModel.parse("FILE{\"url\":\"http://f/a.txt\",\"name\":\"a.txt\",\"size\":12,"
                + "\"type\":\"text/plain\",\"custom\":\"c\"," + FLAGS + user(3) + "}", true);
        assertEquals("User3", f.getSenderName());
        FileInfo info = f.getFileInfo();
        assertEquals("http://f/a.txt", info.getUrl());
        assertEquals("a.txt", info.getName());
        assertEquals("text/plain", info.getType());
        assertEquals(12, info.getSize());
        assertEquals("c", info.getCustom());

        BroadcastMessage b = (BroadcastMessage) MessageModel.parse("BRDM{\"message\":\"all\",\"data\":\"d\"}", true);
        assertEquals("all", b.getMessage());
        assertEquals("d", b.getData());
    }

    @Test
    public void parseGivesNullForUnknownCommandOrMissingField() {
        // Each line lacks one thing: PONG is not a model command, the MESG lacks the two flags,
        // the SYSM lacks its message, the FILE lacks its url and the BRDM lacks its message.
        assertNull(MessageModel.parse("PONG{\"id\":1}", true));
        assertNull(MessageModel.parse("MESG{\"message\":\"hi\"," + user(2) + "}", true));
        assertNull(MessageModel.parse("SYSM{\"msg_id\":1}", true));
        assertNull(MessageModel.parse("FILE{\"name\":\"a\",\"size\":1,\"type\":\"t\",\"custom\":\"\"," + FLAGS + user(2) + "}", true));
        assertNull(MessageModel.parse("BRDM{\"data\":\"d\"}", true));
    }

    @Test
    public void messageMergesTextAndComparesNumericSenderIds() {
        Message a = message(2, "a");
        // Merging joins the texts with a newline, so a and b become a, a newline, then b, even
        // though the second message has a different sender.
        a.mergeWith(message(3, "b"));
        assertEquals("a\nb", a.getMessage());
        // Both messages come from user(2), so their numeric ids and their guest ids both match.
        assertTrue(a.hasSameSender(message(2, "c")));
        assertFalse(a.hasSameSender(message(3, "c")));
    }

    @Test
    public void channelScalesCreatedAtAndStripsAppPrefix() {
        Channel c = Channel.build(JsonParser.parseString("{\"id\":1,\"member_count\":2,\"channel_url\":\"app.room.x\","
                + "\"name\":\"Room\",\"created_at\":1700,\"cover_img_url\":\"c.png\"}"));
        // created_at is multiplied by 1000, so 1700 becomes 1700000, and the url app.room.x gives
        // room.
        assertEquals(1700000, c.getCreatedAt());
        assertEquals("room", c.getUrlWithoutAppPrefix());
    }

    @Test
    public void memberIdIsGuestId() {
        Member m = Member.build(JsonParser.parseString("{\"id\":5,\"nickname\":\"Eve\",\"picture\":\"e.png\",\"guest_id\":\"eve\"}"));
        // getId gives the guest_id, not the numeric id 5.
        assertEquals("eve", m.getId());
    }

    @Test
    public void structuredMessageReadsFieldsFromJsonText() {
        StructuredMessage json = StructuredMessage.build(JsonParser.parseString(
                "{\"message\":\"{\\\"title\\\":\\\"T\\\",\\\"url\\\":\\\"http://u\\\"}\"," + user(2) + "}"), true);
        assertEquals("T", json.getTitle());
        assertEquals("http://u", json.getUrl());
        assertEquals("", json.getIcon());
        StructuredMessage odd = StructuredMessage.build(JsonParser.parseString(
                "{\"message\":\"{\\\"title\\\":null,\\\"desc\\\":{\\\"a\\\":1}}\"," + user(2) + "}"), true);
        // A null title reads as an empty string, and an object desc gives its JSON text, {"a":1}.
        assertEquals("", odd.getTitle());
        assertEquals("{\"a\":1}", odd.getDescription());
        StructuredMessage plain = StructuredMessage.build(JsonParser.parseString("{\"message\":\"hello\"," + user(2) + "}"), true);
        // Text that is not a JSON object stays the message, and the title reads as an empty
        // string.
        assertEquals("hello", plain.getMessage());
        assertEquals("", plain.getTitle());
    }
}
