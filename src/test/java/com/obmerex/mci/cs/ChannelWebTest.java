/*
 * Tests the HTML and WML channel paths. Some tests send requests to CSReqServlet and the wml
 * servlet through the shared Jetty app. Others call the response page bean, the WML presentation
 * handler and the JSP context services directly, with proxy fakes for the servlet objects. They
 * cover conditional forwarding, ASCII package replies, WML pages and error cards, and chart
 * images.
 */
package com.obmerex.mci.cs;

import static com.obmerex.TestWebApp.bytes;
import static com.obmerex.TestWebApp.open;
import static com.obmerex.TestWebApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.session.MultiChannelSessionManager;
import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.mci.cs.html.HtmlChannelResponsePageBean;
import com.obmerex.mci.cs.wml.CTEJspContextServices;
import com.obmerex.mci.cs.wml.WmlPresentationHandler;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ChannelWebTest {
    private static final String HTML = "/servlet/com.obmerex.cte.cs.servlet.CSReqServlet?";

    private static <T> T fake(Class<T> type, InvocationHandler answer) {
        // Every call on the proxy goes to answer. type.cast checks that the result really
        // implements type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, answer));
    }

    /** The link of a WML card, which must parse as XML. */
    private static String wmlLink(String wml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turns off loading the external DTD that a WML card declares, so parsing needs neither
        // the network nor the DTD file.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document card = factory.newDocumentBuilder().parse(new InputSource(new StringReader(wml)));
        // Returns the href of the first <a> element. A card with no <a> throws
        // NullPointerException.
        return card.getElementsByTagName("a").item(0).getAttributes().getNamedItem("href").getNodeValue();
    }

    @Test
    public void theConditionPicksTheForwardedPage() throws Exception {
        String page = text(HTML + "dse_operationName=transfer&amount=50");
        assertTrue(page, page.contains("Amount: 50"));
        // Takes the text between the first href=" and ">Transfer, then unescapes &amp; so the link
        // can be requested again.
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">Transfer")).replace("&amp;", "&");
        assertTrue(link, link.matches(".*CSReqServlet\\?dse_sessionId=\\w+&dse_operationName=transfer&amount=20000"));
        // The link asks for amount=20000, and the condition is expected to forward that to the
        // large-transfer page. A request with no operation name gets the error page.
        assertTrue(text(link).contains("Large transfer"));
        assertTrue(text(HTML).contains("<h1>Error</h1>"));
    }

    @Test
    public void aRequestWithoutSessionOrPageGoesToTheHomePage() throws Exception {
        List<String> paths = new ArrayList<>();
        // Records the first argument of every call on the servlet context, which the bean is
        // expected to make only to get a request dispatcher. The dispatcher itself does nothing.
        ServletContext servletContext = fake(ServletContext.class, (proxy, method, args) -> {
            paths.add((String) args[0]);
            return fake(RequestDispatcher.class, (p, m, a) -> null);
        });
        HttpServlet servlet = new HttpServlet() {
            public ServletConfig getServletConfig() {
                // Every method of this config returns the recording servlet context.
                return fake(ServletConfig.class, (proxy, method, args) -> servletContext);
            }
        };
        HttpServletRequest request = fake(HttpServletRequest.class,
                (proxy, method, args) -> "getAttribute".equals(method.getName()) ? "true" : null);
        Context context = new Context(null);
        for (String name : new String[] {"dse_ErrorFlag", "htmlCltOp", "dse_operationName", "dse_replyPage", "dse_errorPage"}) {
            // The names are defined but null. The bean can read them without a CTEException, yet
            // finds them empty.
            context.setValueAt(name, null);
        }
        new HtmlChannelResponsePageBean().processResponse(new ChannelEntity(request, null, servlet, context));
        // With no error flag, operation or reply page, exactly one forward, to /html/index.jsp, is
        // expected.
        assertEquals(List.of("/html/index.jsp"), paths);
    }

    @Test
    public void asciiPackageRepliesTheTextOrAnError() throws Exception {
        String op = HTML + "dse_operationName=balanceText";
        // The asciiPkgField value comes back as the reply. A missing field and an empty one give
        // two different error texts. trim drops surrounding whitespace.
        assertEquals("<balance>12</balance>", text(op + "&asciiPkgField=%3Cbalance%3E12%3C/balance%3E").trim());
        assertEquals("<error>ErrorMessage:not define reply ascc String.</error>", text(op).trim());
        assertEquals("<error>ErrorMessage:no response text</error>", text(op + "&asciiPkgField=").trim());
    }

    @Test
    public void wmlPageAndErrorCard() throws Exception {
        HttpURLConnection page = open("/servlet/wml?dse_replyPage=index.jsp");
        String wml = new String(bytes(page), "GBK");
        assertTrue(page.getContentType().startsWith("text/vnd.wap.wml"));
        // The session id is expected to be 32 word characters. The stub session manager makes ids
        // from a UUID with its 4 dashes removed, which leaves 36 - 4 = 32. The two spaces after
        // postfield are part of the expected markup.
        assertTrue(wml, wml.matches("(?s).*<postfield  name=\"dse_sessionId\" value=\"\\w{32}\"/>.*"));
        HttpURLConnection card = open("/servlet/wml?dse_sessionId=gone");
        // An unknown session id gives a GBK WML error card with code Sys001 and a link to
        // /wap/index.jsp.
        assertEquals("text/vnd.wap.wml; charset=GBK", card.getContentType());
        String text = new String(bytes(card), "GBK");
        assertTrue(text, text.contains("错误编码：Sys001") && text.contains("错误信息：您的会话已经超时"));
        assertEquals("/wap/index.jsp", wmlLink(text));
    }

    @Test
    public void wmlFormsAndTheErrorCardWithoutARequest() throws Exception {
        CTEJspContextServices services = new CTEJspContextServices();
        // The operationName in the action's query is expected to become a dse_operationName
        // postfield.
        assertTrue(services.getFormWml("wml?operationName=pay", "f").contains("<postfield name=\"dse_operationName\" value=\"pay\"/>"));
        assertEquals("<postfield name=\"dse_errorPage\" value=\"e.jsp\"/>", services.getErrorPageWml("e.jsp"));
        StringWriter body = new StringWriter();
        HttpServletResponse response = fake(HttpServletResponse.class,
                (proxy, method, args) -> "getWriter".equals(method.getName()) ? new PrintWriter(body) : null);
        // Even with a null request, context and servlet, the handler is expected to write an error
        // card linking home through the response writer.
        new WmlPresentationHandler().process(new ChannelEntity(null, response, null, null), null, new Exception("x"));
        assertEquals("/wap/index.jsp", wmlLink(body.toString()));
    }

    @Test
    public void chartBeanWritesAJpegInBothFormsElseTheErrorPage() throws Exception {
        // The session is made directly through the manager. The servlet can find it because the
        // web app loads classes from the test classpath first.
        String session = MultiChannelSessionManager.createSession("/html/");
        Context context = MultiChannelSessionManager.getCurrentContextForSession(session);
        JFreeChart chart = ChartFactory.createPieChart("share", new DefaultPieDataset(), false, false, false);
        context.setValueAt("pie", chart);
        context.setValueAt("chartImage", chart);
        String op = HTML + "dse_operationName=trendChart&dse_sessionId=" + session;
        // image:quality,field,width,height asks for the chart in context field pie, 120 wide and
        // 90 high, at quality 0.8.
        byte[] named = bytes(open(op + "&dse_replyPage=image:0.8,pie,120,90"));
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(named)).getWidth());
        // Without an image reply page, the chartQuality, chartWidth and chartHeigth (spelled as
        // the code has it) fields are expected to size the chart, so the height is 50.
        byte[] fields = bytes(open(op + "&chartQuality=0.8&chartWidth=70&chartHeigth=50"));
        assertEquals(50, ImageIO.read(new ByteArrayInputStream(fields)).getHeight());
        // Without a session there is no chart, and the error page comes back.
        assertTrue(text(HTML + "dse_operationName=trendChart").contains("<h1>Error</h1>"));
    }
}
