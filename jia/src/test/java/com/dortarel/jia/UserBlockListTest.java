/*
 * Checks that UserBlockList.build reads blocked_user_list keyed by user id, and blocks that id
 * over an inclusive start to end time range. It also checks that build gives null for a malformed
 * entry or a missing list.
 */
package com.dortarel.jia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortarel.jia.shadow.com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserBlockListTest {

    private static UserBlockList build(String json) {
        return UserBlockList.build(JsonParser.parseString(json));
    }

    @Test
    public void bothBoundsAreInclusive() {
        UserBlockList list = build("{\"blocked_user_list\":{\"2\":{\"start\":100,\"end\":200}}}");
        assertTrue(list.isBlocked(2, 100));
        assertTrue(list.isBlocked(2, 200));
        assertFalse(list.isBlocked(2, 201));
        assertFalse(list.isBlocked(3, 150));
    }

    @Test
    public void badEntryOrMissingListGivesNull() {
        // A single entry lacking end makes the whole list null; the entry is not simply skipped.
        assertNull(build("{\"blocked_user_list\":{\"2\":{\"start\":100,\"end\":200},\"3\":{\"start\":100}}}"));
        assertNull(build("{\"name\":\"Alice\"}"));
    }
}
