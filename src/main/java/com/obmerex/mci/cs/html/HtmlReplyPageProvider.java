/*
 * Works out which page to show after an operation, from per-client-operation transition XML files
 * under /htmlTrans. getReplyPage decides the client operation name and looks up its root node in a
 * lazily filled cache, loading the file through loadTransitionXMLFile on a miss. Among that root's
 * children it picks the element whose name attribute equals the server operation name. It returns
 * the dest of the first transition under that element whose condition is absent or evaluates true
 * via getFormulaValue.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.base.CTEConstance;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.Trace;
import com.obmerex.cte.base.XMLReader;
import com.obmerex.mci.base.ConditionVariableProvider;
import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.LexicalAnalyser;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlReplyPageProvider {

	/**
	 * Cache from client operation name to the root node of its parsed transition file, filled only
	 * by loadTransitionXMLFile; a file that fails to load leaves no entry, so each later call for
	 * that name tries to load it again.
	 */
	private Hashtable cltTransitions = new Hashtable();

	/**
	 * 获取最终的返回页面，在运行时确定返回页面时调用（客户端操作的转向信息尚未加载时先加载）
	 * 
	 * @param context 当前操作环境
	 * @return 返回页面，未找到时为null
	 */
	public String getReplyPage(Context context) {
		// htmlCltOp takes precedence; dse_operationName is the fallback when it is missing, blank
		// or unreadable, and a lookup exception just leaves the name null.
		String clientOpName = null;
		try {
			clientOpName = (String) context.getValueAt("htmlCltOp");
			if (clientOpName == null || clientOpName.trim().length() == 0) {
				clientOpName = (String) context
						.getValueAt("dse_operationName");
			}
		} catch (Exception e) {
		}
		if (clientOpName == null || clientOpName.trim().length() == 0)
			return null;
		// Lookup, load on a miss, then lookup again, because loadTransitionXMLFile reports failure
		// only by not adding an entry.
		Node node = (Node) cltTransitions.get(clientOpName);
		if (node == null) {
			this.loadTransitionXMLFile(clientOpName);
		}
		node = (Node) cltTransitions.get(clientOpName);
		if (node == null)
			return null;
		NodeList childs = node.getChildNodes();
		if (childs == null)
			return null;
		// Stays empty when the lookup fails, so it then matches only a server-operation element
		// whose name attribute is the empty string.
		String srvOpName = "";
		try {
			srvOpName = (String) context
					.getValueAt("dse_operationName");
		} catch (Exception e) {
		}
		Node srvOpNode = null;
		// Only element children count; text and comment nodes between elements are skipped, and
		// the first name match wins.
		for (int i = 0; i < childs.getLength(); i++) {
			Node aNode = childs.item(i);
			if (CTEConstance.isElementNode(aNode)) {
				if (aNode.getAttributes().getNamedItem("name").getNodeValue()
						.equals(srvOpName)) {
					srvOpNode = aNode;
					break;
				}
			}
		}
		if (srvOpNode == null || srvOpNode.getChildNodes() == null)
			return null;
		// Transitions are tried in document order, so an unconditioned transition placed before
		// conditioned ones shadows them all.
		for (int i = 0; i < srvOpNode.getChildNodes().getLength(); i++) {
			Node transNode = srvOpNode.getChildNodes().item(i);
			if (CTEConstance.isElementNode(transNode)) {
				// 未配置condition属性的转向无条件生效
				Node conditionAttr = transNode.getAttributes().getNamedItem(
						"condition");
				String condition = conditionAttr == null ? null : conditionAttr
						.getNodeValue();
				String dst = transNode.getAttributes().getNamedItem("dest")
						.getNodeValue();

				if (condition == null) {
					return dst;
				} else {
					boolean bCondition = getFormulaValue(condition, context);

					if (bCondition) {

						return dst;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 加载客户端操作对应的页面转向配置文件 /htmlTrans/&lt;opName&gt;.xml
	 * 
	 * @param opName 客户端操作名
	 */
	void loadTransitionXMLFile(String opName) {

		String fileName = CTEConstance.genFilePath("/htmlTrans/" + opName
				+ ".xml");
		try {
			File document = new File(fileName);
			File baseFolder = new File(CTEConstance.genFilePath("/htmlTrans"));
			// The canonical-path check keeps operation names such as "../x" from reading files
			// outside /htmlTrans; such names are traced and nothing is cached.
			if (!isInsideFolder(document, baseFolder)) {
				Trace.trace(true, "->html", "H,M,L", "D,I,W,E,S,T", "",
						"file fileName not in htmlTrans folder in HtmlReplyPageProvider.loadTransitionXMLFile(String opName)!");
				return;
			}
			if (document.exists()) {
				XMLReader xmlreader = new XMLReader();
				Document doc = xmlreader.loadXMLFile(fileName);
				// Only the root element is kept, and getReplyPage walks its children on every
				// call.
				cltTransitions.put(opName, xmlreader.getRootNode(doc));
			} else {
				Trace.trace(true, "->html", "H,M,L", "D,I,W,E,S,T", "",
						"file fileName not exist in HtmlReplyPageProvider.loadTransitionXMLFile(String opName)!");
			}
		} catch (Exception e) {
			Trace.trace(true, "->html", "H,M,L", "D,I,W,E,S,T", "",
					"Exception in HtmlReplyPageProvider.loadTransitionXMLFile(String opName):"
							+ e.getMessage());
		}
	}

	/**
	 * Compares canonical paths with the folder forced to end in a separator, so a folder resolving
	 * to /a/htmlTrans becomes /a/htmlTrans/ and a file at /a/htmlTransX/y.xml no longer passes a
	 * plain prefix test.
	 */
	private static boolean isInsideFolder(File file, File folder)
			throws java.io.IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath = folderPath + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * 计算条件公式的布尔值，公式为空时返回true
	 * 
	 * @param formula 条件公式
	 * @param context 取变量值的环境
	 * @return 公式的布尔值
	 */
	static boolean getFormulaValue(String formula, Context context) {
		// Null or empty formula counts as true, matching the unconditioned-transition case in
		// getReplyPage.
		if (formula == null || formula.length() == 0)
			return true;
		// The formula is tokenised, bound to a ConditionVariableProvider over the context so
		// variables resolve from it, and then evaluated to a boolean.
		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula valueFormula = new CFormula();
		lexical.string2TokenSequence(formula);
		ConditionVariableProvider provider = new ConditionVariableProvider(
				context);
		valueFormula.setVariableController(provider);
		valueFormula.setContent(lexical);

		FormulaValue value = valueFormula.getValue();
		return value.bBooleanValue();
	}

}
