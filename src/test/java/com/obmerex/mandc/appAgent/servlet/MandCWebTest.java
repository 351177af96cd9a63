/*
 * End-to-end tests of MandCRequestServlet through the shared Jetty app. A subscription request
 * adds a monitor task on the payment operation. Payments then go through CSReqServlet, and only
 * data that fits the task's condition is expected to be POSTed to a local JDK HttpServer standing
 * in for the monitor center. Replies come either as a Java object stream or, with ioType=asc, as
 * the same fields joined into plain text.
 */
package com.obmerex.mandc.appAgent.servlet;

import static com.obmerex.TestWebApp.bytes;
import static com.obmerex.TestWebApp.open;
import static com.obmerex.TestWebApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MandCWebTest {
    private static final String MC = "/servlet/com.obmerex.mandc.appAgent.servlet.MandCRequestServlet?";
    private static final String PAY = "/servlet/com.obmerex.cte.cs.servlet.CSReqServlet?dse_operationName=payment&dse_replyPage=index.jsp&amount=";

    /**
     * Reads objects until EOFException marks the end of the stream. An empty body fails earlier,
     * in the ObjectInputStream constructor, and that EOFException propagates.
     */
    private static List<Object> objects(byte[] body) throws Exception {
        List<Object> list = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
            while (true) {
                try {
                    list.add(in.readObject());
                } catch (java.io.EOFException end) {
                    return list;
                }
            }
        }
    }

    private static String subscription(String mcServer) throws Exception {
        // AppParams names, joined with "|" (%7C), the request parameters to pass on. The condition
        // given is amount > 100. mcServer is URL-encoded because it is a full URL with ":" and
        // "/".
        return MC + "tranType=0&mgId=01&mlId=01&serverId=mc1&userId=ops&appId=bank"
                + "&AppParams=objectType%7CobjectName%7CkeyValue%7CMCType%7CmcServer%7CconLeft%7CconMid%7CconRight"
                + "&objectType=CTEOperation&objectName=payment&keyValue=k1&MCType=1&mcServer="
                + URLEncoder.encode(mcServer, "UTF-8") + "&conLeft=amount&conMid=%3E&conRight=100";
    }

    @Test
    public void subscribedTaskSendsOnlyTheDataItsConditionAccepts() throws Exception {
        BlockingQueue<byte[]> pushes = new LinkedBlockingQueue<>();
        HttpServer center = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each POST body is queued. A length of -1 replies 200 with no body.
        center.createContext("/", exchange -> {
            pushes.add(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        center.start();
        try {
            // A payment is made before subscribing so that CTEOperation.payment is known;
            // errorReplies shows an unknown object is refused.
            text(PAY + "1");
            String subscribe = subscription("http://127.0.0.1:" + center.getAddress().getPort() + "/");
            // The reply fields are "2", "0", an empty string, then the task id serverId-userId,
            // "mc1-ops".
            assertEquals(List.of("2", "0", "", "mc1-ops"), objects(bytes(open(subscribe))));
            // The asc form joins the same fields: "2" + "0" + "" + "mc1-ops" gives "20mc1-ops".
            // Dropping keyValue leaves the reply unchanged.
            assertEquals("20mc1-ops", text(subscribe + "&ioType=asc"));
            assertEquals("20mc1-ops", text(subscribe.replace("&keyValue=k1", "") + "&ioType=asc"));
            // All three subscriptions share the id mc1-ops. 50 fails amount > 100 and 500 fits, so
            // exactly one push is expected.
            text(PAY + "50");
            text(PAY + "500");
            List<Object> push = objects(pushes.poll(10, TimeUnit.SECONDS));
            assertEquals(List.of("2", "0", "", "01", "01", "mc1", "bank", "ops", "CTEOperation", "payment", "1"),
                    push.subList(0, 11));
            // Field 11 of the push is a 14-digit timestamp.
            assertTrue(((String) push.get(11)).matches("\\d{14}"));
            assertEquals(List.of("1", "1"), push.subList(12, 14));
            // The data item starts with the operation name, holds amount=500 and ends with the
            // time suffix.
            assertTrue((String) push.get(14), ((String) push.get(14)).matches("payment .*amount=500.* \\[当前系统时间:.*\\]"));
            assertEquals(15, push.size());
            // Waits one more second to make sure the 50 payment produced no second push.
            assertNull(pushes.poll(1, TimeUnit.SECONDS));
        } finally {
            center.stop(0);
        }
    }

    @Test
    public void errorReplies() throws Exception {
        String system = "&mgId=01&mlId=01&serverId=mc1&userId=ops&appId=bank";
        // A request without tranType gives "2", "5" and a parameter error.
        assertEquals(List.of("2", "5", "err:请求参数异常。"), objects(bytes(open(MC + system.substring(1)))));
        assertEquals("25err:请求参数异常。", text(MC + "tranType=&ioType=asc" + system));
        String unknown = text(MC + "tranType=0&mgId=99&mlId=01&ioType=asc");
        // An unknown mgId is reported with the key mgId_mlId, here "99_01".
        assertTrue(unknown, unknown.startsWith("25err:监控处理异常：") && unknown.endsWith("key 99_01"));
        String unregistered = text(MC + "tranType=0&mgId=01&mlId=01&ioType=asc&AppParams=objectType%7CobjectName"
                + "&objectType=CTEOperation&objectName=nosuch" + system);
        // The exception text thrown by MonitorTaskMCProcessor for an unregistered object is
        // expected after the processing-error prefix.
        assertEquals("25err:监控处理异常：监控对象未注册：CTEOperation.nosuch", unregistered);
    }
}
