/*
 * Tests AppAgent's static registry of monitored objects, and MonitorTaskMCProcessor.run, without a
 * server. Requests and responses are dynamic proxies. Registrations stay in the static registry
 * between tests, so each test registers its own type and name pairs, and list sizes that include
 * every type are checked only as lower bounds.
 */
package com.obmerex.mandc.appAgent.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.mandc.appAgent.handler.MonitorTaskMCProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class AppAgentTest {
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> attributes, ByteArrayOutputStream body) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAttribute":
                    // Response fakes pass a null map, so only request fakes can answer the
                    // attribute calls.
                    return attributes.get(args[0]);
                case "removeAttribute":
                    return attributes.remove(args[0]);
                case "getOutputStream":
                    // Each call returns a new stream, but all of them write into the same buffer,
                    // so repeated getOutputStream calls append to one body.
                    return new ServletOutputStream() {
                        public void write(int b) {
                            body.write(b);
                        }

                        // Always ready with the listener ignored, so writers treat the stream as
                        // blocking.
                        public boolean isReady() {
                            return true;
                        }

                        public void setWriteListener(WriteListener listener) {
                        }
                    };
                default:
                    return null;
            }
        });
    }

    /**
     * Arguments alternate key and value, so ("a","1","b","2") gives a=1, b=2. An odd count throws
     * ArrayIndexOutOfBoundsException, and a null key or value makes Hashtable throw
     * NullPointerException. MonitorTaskTest reuses this helper.
     */
    static Hashtable<String, Object> params(String... pairs) {
        Hashtable<String, Object> table = new Hashtable<>();
        for (int i = 0; i < pairs.length; i += 2) {
            table.put(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    @Test
    public void requestMessagesAreAppendedOnceWhenTheHsTimeFits() {
        AppAgent.regist("vmsg", "svc", "");
        // Condition: HSTIME > 100. The fifth argument of appendMCData is the value tested against
        // it.
        MonitorTask task = new MonitorTask("s", "u", AppAgent.HSTIME, ">", "100");
        AppAgent.getObjectDescriptor("vmsg", "svc").addMonitorTask(task);
        Map<String, Object> attributes = new HashMap<>();
        HttpServletRequest request = fake(HttpServletRequest.class, attributes, null);
        attributes.put("MCVMSG", new Vector<>(Arrays.asList("a", "b")));
        // 50 > 100 fails, so no message is kept. The response argument is null, so this path must
        // not use it.
        new AppAgent().appendMCData("vmsg", "svc", request, null, "50");
        assertTrue(task.getMCData().isEmpty());
        // Even when the condition fails, the queued MCVMSG messages are expected to be removed
        // from the request.
        assertNull(attributes.get("MCVMSG"));
        attributes.put("MCVMSG", new Vector<>(Arrays.asList("a", "b")));
        // 500 > 100 fits, so both queued messages "a" and "b" are appended.
        new AppAgent().appendMCData("vmsg", "svc", request, null, "500");
        assertEquals(2, task.getMCData().size());
        // Each appended message is expected to get a time suffix, checked here on the second one.
        assertTrue(((String) task.getMCData().get(1)).startsWith("b [当前系统时间:"));
    }

    @Test
    public void registeredObjectsAreListedByTypeAndSubscribersRemoved() {
        AppAgent.regist("db", "main", "主库");
        AppAgent.regist("db", "backup", "备库");
        AppAgent.regist("mq", "orders", "");
        Vector<?> dbs = AppAgent.getObjectList("db");
        assertEquals(2, dbs.size());
        // Other tests also register objects, so "*" and the no-argument list are checked only for
        // at least the 3 added here.
        assertTrue(AppAgent.getObjectList("*").size() >= 3 && AppAgent.getObjectList().size() >= 3);
        ObjectDescriptor main = AppAgent.getObjectDescriptor("db", "main");
        assertEquals("主库", main.getObjDesc());
        // Puts u7 straight into the descriptor's user set, then expects rv to take it out of main.
        main.getHInUsers().add("u7");
        AppAgent.rv("u7");
        assertEquals(0, main.getInUsersCount());
    }

    @Test
    public void resetStatusDropsExpiredAndOneShotRequestsOnly() {
        AppAgent.regist("rs", "obj", "");
        ObjectDescriptor obj = AppAgent.getObjectDescriptor("rs", "obj");
        // "ended" repeats (MC type 5) but its end time has passed, "once" is type 0, and "every"
        // repeats until a far-off end. Only "every" is expected to survive a reset.
        obj.setReqParams("ended", params(AppAgent.MC_TYPE_KEY, "5", AppAgent.MC_END_TIME_KEY, "20000101000000"));
        obj.setReqParams("once", params(AppAgent.MC_TYPE_KEY, "0"));
        obj.setReqParams("every", params(AppAgent.MC_TYPE_KEY, "5", AppAgent.MC_END_TIME_KEY, "29991231235959"));
        for (String id : new String[] {"ended", "once", "every"}) {
            AppAgent.resetStatus("rs", "obj", id);
        }
        assertNull(obj.getReqParams("ended"));
        assertNull(obj.getReqParams("once"));
        assertNotNull(obj.getReqParams("every"));
    }

    @Test
    public void processorRunWritesObjectsOrAscii() throws Exception {
        AppAgent.regist("run", "svc", "");
        Hashtable<String, Object> request = params(AppAgent.OBJECT_TYPE_KEY, "run", AppAgent.OBJECT_NAME_KEY, "svc");
        // run takes the server and user ids from the nested SYS_PARAMS table. conLeft, conMid and
        // conRight are absent, so MonitorTask receives nulls for them.
        request.put(AppAgent.SYS_PARAMS, params(AppAgent.SERVER_ID_KEY, "mc2", AppAgent.USER_ID_KEY, "运维"));
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        new MonitorTaskMCProcessor().run(request, fake(HttpServletResponse.class, null, bin));
        // With no IO_TYPE_KEY, the reply is a Java object stream. The task id is expected to be
        // serverId-userId, here "mc2" + "-" + "运维".
        assertEquals("mc2-运维", new ObjectInputStream(new ByteArrayInputStream(bin.toByteArray())).readObject());
        request.put(AppAgent.IO_TYPE_KEY, "ASC");
        ByteArrayOutputStream asc = new ByteArrayOutputStream();
        new MonitorTaskMCProcessor().run(request, fake(HttpServletResponse.class, null, asc));
        // With IO_TYPE_KEY set to "ASC", the same id is written as plain GB2312 text.
        assertEquals("mc2-运维", asc.toString("GB2312"));
        // The task id is also expected to be the key of the object's task list.
        assertTrue(AppAgent.getObjectDescriptor("run", "svc").getTaskList().containsKey("mc2-运维"));
    }

    @Test
    public void convertXMLStringEscapesForDisplay() {
        // The expected text shows "<" becoming "&lt" and a double quote becoming "&quot", both
        // without a semicolon. ">" becomes "&gt" followed by "<br>", and "&" is left as it is.
        assertEquals("&lta&gt<br>&quotx&quot & y", AppAgent.convertXMLString("<a>\"x\" & y"));
    }
}
