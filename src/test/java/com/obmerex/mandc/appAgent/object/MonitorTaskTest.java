/*
 * Tests how MonitorTask matches data against its conditions and its send-time window, and how
 * MCCommonCondition applies each operator. A task's three condition strings are parallel
 * "|"-separated lists, so "amount|kind", ">|=", "100|vip" mean amount > 100 and kind = vip.
 */
package com.obmerex.mandc.appAgent.object;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonitorTaskTest {
    @Test
    public void everyCommonConditionMustFitAndAMissingValueIsSkipped() throws Exception {
        MonitorTask task = new MonitorTask("mc", "u", "amount|kind", ">|=", "100|vip");
        // Every listed condition must fit. Either 50 or "std" alone makes the task not fit.
        assertTrue(task.isFitTask(AppAgentTest.params("amount", "500", "kind", "vip")));
        assertFalse(task.isFitTask(AppAgentTest.params("amount", "50", "kind", "vip")));
        assertFalse(task.isFitTask(AppAgentTest.params("amount", "500", "kind", "std")));
        // amount is missing here, so its condition is skipped, and the task fits on kind alone.
        assertTrue(task.isFitTask(AppAgentTest.params("kind", "vip")));
    }

    @Test
    public void sendingFitsOnlyInsideTheTimeWindowAndTheTaskExpiresAfterIt() throws Exception {
        // The sTime and eTime keys with "=" set a send window of 14-digit timestamps rather than
        // conditions on the data.
        MonitorTask task = new MonitorTask("mc", "u", "sTime|eTime", "=|=", "20260101000000|20260201000000");
        // A time before the window does not fit, yet the task stays valid.
        assertFalse(task.isFitSendTask("20251231235959"));
        assertTrue(task.isValidate());
        assertTrue(task.isFitSendTask("20260115120000"));
        // The end time itself does not fit, so the window's end is exclusive. After this check the
        // task is expected to be invalid.
        assertFalse(task.isFitSendTask("20260201000000"));
        assertFalse(task.isValidate());
        // A task with no conditions at all fits any time.
        assertTrue(new MonitorTask("mc", "u", null, null, null).isFitSendTask("20260101000000"));
        // With only sTime the window has no end. It is closed before the start and open at any
        // later time.
        MonitorTask noEnd = new MonitorTask("mc", "u", "sTime", "=", "20260101000000");
        assertFalse(noEnd.isFitSendTask("20251231235959"));
        assertTrue(noEnd.isValidate());
        assertTrue(noEnd.isFitSendTask("29991231235959"));
    }

    @Test
    public void commonConditionOperators() {
        // Ordering operators compare as numbers, so 4.5 < 5. "=" compares as text, so "05" equals
        // "05" but "5" does not equal "5.0".
        assertTrue(new MCCommonCondition("k", ">", "5").isFit("10"));
        assertFalse(new MCCommonCondition("k", ">", "5").isFit("5"));
        assertTrue(new MCCommonCondition("k", ">=", "5").isFit("5"));
        assertTrue(new MCCommonCondition("k", "<", "5").isFit("4.5"));
        assertFalse(new MCCommonCondition("k", "<=", "5").isFit("6"));
        assertTrue(new MCCommonCondition("k", "=", "05").isFit("05"));
        assertFalse(new MCCommonCondition("k", "=", "5").isFit("5.0"));
        // An operator the condition does not recognize, such as "~", is expected to fit any value.
        assertTrue(new MCCommonCondition("k", "~", "5").isFit("1"));
    }

    /**
     * Ordering operators parse the value as a number, so a non-numeric value throws
     * NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericValueThrowsForOrderingOperators() {
        new MCCommonCondition("k", ">", "5").isFit("high");
    }
}
