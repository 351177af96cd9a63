package com.obmerex.mci.cs;

import static com.obmerex.TestWebApp.bytes;
import static com.obmerex.TestWebApp.open;
import static com.obmerex.TestWebApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.session.MultiChannelSessionManager;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Test;

public class ChannelWebTest {
    private static final String HTML = "/servlet/com.obmerex.cte.cs.servlet.CSReqServlet?";

    @Test
    public void theConditionPicksTheForwardedPage() throws Exception {
        String page = text(HTML + "dse_operationName=transfer&amount=50");
        assertTrue(page, page.contains("Amount: 50"));
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">Transfer")).replace("&amp;", "&");
        assertTrue(link, link.matches(".*CSReqServlet\\?dse_sessionId=\\w+&dse_operationName=transfer&amount=20000"));
        assertTrue(text(link).contains("Large transfer"));
    }

    @Test
    public void asciiPackageRepliesTheTextOrAnError() throws Exception {
        String op = HTML + "dse_operationName=balanceText";
        assertEquals("<balance>12</balance>", text(op + "&asciiPkgField=%3Cbalance%3E12%3C/balance%3E").trim());
        assertEquals("<error>ErrorMessage:not define reply ascc String.</error>", text(op).trim());
        assertEquals("<error>ErrorMessage:no response text</error>", text(op + "&asciiPkgField=").trim());
    }

    @Test
    public void wmlPageAndErrorCard() throws Exception {
        HttpURLConnection page = open("/servlet/wml?dse_replyPage=index.jsp");
        String wml = new String(bytes(page), "GBK");
        assertTrue(page.getContentType().startsWith("text/vnd.wap.wml"));
        assertTrue(wml, wml.matches("(?s).*<postfield  name=\"dse_sessionId\" value=\"\\w{32}\"/>.*"));
        HttpURLConnection card = open("/servlet/wml?dse_sessionId=gone");
        assertEquals("text/vnd.wap.wml; charset=GBK", card.getContentType());
        String text = new String(bytes(card), "GBK");
        assertTrue(text, text.contains("错误编码：Sys001") && text.contains("错误信息：您的会话已经超时"));
    }

    @Test
    public void chartBeanWritesAJpegInBothFormsElseTheErrorPage() throws Exception {
        String session = MultiChannelSessionManager.createSession("/html/");
        Context context = MultiChannelSessionManager.getCurrentContextForSession(session);
        JFreeChart chart = ChartFactory.createPieChart("share", new DefaultPieDataset(), false, false, false);
        context.setValueAt("pie", chart);
        context.setValueAt("chartImage", chart);
        String op = HTML + "dse_operationName=trendChart&dse_sessionId=" + session;
        byte[] named = bytes(open(op + "&dse_replyPage=image:0.8,pie,120,90"));
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(named)).getWidth());
        byte[] fields = bytes(open(op + "&chartQuality=0.8&chartWidth=70&chartHeigth=50"));
        assertEquals(50, ImageIO.read(new ByteArrayInputStream(fields)).getHeight());
        assertTrue(text(HTML + "dse_operationName=trendChart").contains("<h1>Error</h1>"));
    }
}
