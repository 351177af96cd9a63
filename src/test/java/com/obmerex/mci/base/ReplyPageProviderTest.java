/*
 * Checks that the HTML and WML reply page providers choose the page from a transitions file,
 * htmlTrans/<client op>.xml, under the config folder. The test writes that file into a temporary
 * folder and points cte.configPath at the folder for the duration of the test. Both providers are
 * expected to give the same answers from the same file.
 */
package com.obmerex.mci.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmerex.cte.base.Context;
import com.obmerex.mci.cs.html.HtmlReplyPageProvider;
import com.obmerex.mci.cs.wml.WmlReplyPageProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplyPageProviderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * htmlCltOp picks the file (trial.xml), dse_operationName picks the op element inside it, and
     * amount and kind feed the condition.
     */
    private static Context context(String clientOp, String amount) {
        Context context = new Context(null);
        context.setValueAt("htmlCltOp", clientOp);
        context.setValueAt("dse_operationName", "pay");
        context.setValueAt("amount", amount);
        context.setValueAt("kind", "vip");
        return context;
    }

    private void checkTransitions(Function<Context, String> provider) {
        // 5000 > 1000 with kind vip meets the condition, giving big.jsp. 900 fails it, so the
        // transition without a condition gives small.jsp. "nosuch" has no file, so the result is
        // null.
        assertEquals("big.jsp", provider.apply(context("trial", "5000")));
        assertEquals("small.jsp", provider.apply(context("trial", "900")));
        assertNull(provider.apply(context("nosuch", "5000")));
    }

    @Test
    public void conditionPicksThePageElseTheUnconditionalTransition() throws Exception {
        // Inside the XML attribute, &gt; and &amp;&amp; stand for > and &&. $name reads a context
        // value, and both "=" and "==" are used as equality.
        Files.write(new File(dir.newFolder("htmlTrans"), "trial.xml").toPath(), ("<trial><op name='pay'>"
                + "<transition condition=\"($amount &gt; 1000 || $amount = 'all') &amp;&amp; $kind == 'vip'\" dest='big.jsp'/>"
                + "<transition dest='small.jsp'/></op></trial>").getBytes());
        // setProperty returns the previous value so it can be restored afterwards.
        String old = System.setProperty("cte.configPath", dir.getRoot().getPath());
        try {
            HtmlReplyPageProvider html = new HtmlReplyPageProvider();
            checkTransitions(html::getReplyPage);
            checkTransitions(WmlReplyPageProvider::getReplyPage);
        } finally {
            // If there was no earlier value, the stub's default path is set instead, because
            // System.setProperty throws on a null value.
            System.setProperty("cte.configPath", old == null ? "src/main/webapp/WEB-INF/cte" : old);
        }
    }
}
