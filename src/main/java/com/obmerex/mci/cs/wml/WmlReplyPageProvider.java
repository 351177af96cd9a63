/*
 * Picks the next page for a request from transition rules. It reads the client operation name from
 * the context and loads that operation's transition XML on first use, caching the root node in a
 * static table shared by all calls. It then finds the child element whose name matches the server
 * operation name. It returns the dest of the first transition under that element whose condition
 * is absent or evaluates true.
 */
package com.obmerex.mci.cs.wml;

import com.obmerex.cte.base.CTEConstance;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.XMLReader;
import com.obmerex.mci.base.ConditionVariableProvider;
import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.LexicalAnalyser;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据客户端操作名和服务端操作名，按转换配置计算下一个页面
 */
public class WmlReplyPageProvider
{
	/**
	 * Maps client operation name to the root node of its file. Entries are only added; a name
	 * whose file failed to load is not stored, so it is tried again on each call.
	 */
	private static Hashtable cltTransitions = new Hashtable();//缓存节点信息
	public static String getReplyPage(Context context)
	{
		String clientOpName = null;
		try{
			clientOpName = (String)context.getValueAt("htmlCltOp");
	  }
		catch(Exception e){}
		// With no client operation name, or when the lookup throws, there is no page.
		if(clientOpName==null) return null;
		//查询缓存中是否有节点信息
		Node node = (Node)cltTransitions.get(clientOpName);
		if(node==null) //节点为空，到XML文件中加载
			loadTransitionXMLFile(clientOpName);
		// Read again after loading; this stays null when the file lies outside the folder or fails
		// to load.
		node = (Node)cltTransitions.get(clientOpName);
		if(node==null) //经过查询后，节点还为空，则返回
			return null;
		//开始查询目标页面
		NodeList childs = node.getChildNodes();
		if(childs==null) return null;
		// Stays empty if the lookup throws, so then only an element whose name is "" matches.
		String srvOpName = "";
		try{
			srvOpName = (String)context.getValueAt("dse_operationName");
	  }
		catch(Exception e){}
		Node srvOpNode = null;
		for(int i=0; i<childs.getLength(); i++)
		{
			Node aNode = childs.item(i);
			if(!CTEConstance.isElementNode(aNode)) continue;
			// Each element child is expected to carry a name attribute; the first match wins.
			if(aNode.getAttributes().getNamedItem("name").getNodeValue().equals(srvOpName))
			{
				srvOpNode = aNode;
				break;
			}
		}
		//开始查询Transition元素
		if(srvOpNode==null || srvOpNode.getChildNodes()==null) return null;
		// Transitions are tried in document order. For example, a false condition followed by an
		// unconditional transition returns the second transition's dest.
		for(int i=0; i<srvOpNode.getChildNodes().getLength(); i++)
		{
			Node transNode = srvOpNode.getChildNodes().item(i);
			if(!CTEConstance.isElementNode(transNode)) continue;
			Node conditionNode = transNode.getAttributes().getNamedItem("condition");
			String condition = conditionNode==null ? null : conditionNode.getNodeValue();
			String dst = transNode.getAttributes().getNamedItem("dest").getNodeValue();
			if(condition==null)
				return dst;
			boolean bCondition = getFormulaValue(condition, context);
			if(bCondition)
				return dst;
		}
		return null;
	}
//加载XML事件文件
	static void loadTransitionXMLFile(String opName)
	{
		// For opName "login" this is genFilePath("/htmlTrans/login.xml").
		String fileName = CTEConstance.genFilePath(new StringBuffer("/htmlTrans/").append(opName).append(".xml").toString());
		try
		{
			// Names such as "../x" resolve outside htmlTrans; they are skipped and nothing is
			// cached.
			if(!isInsideFolder(CTEConstance.genFilePath("/htmlTrans/"), fileName))
				return;
			XMLReader xmlLoader = new XMLReader();
			Document doc = xmlLoader.loadXMLFile(fileName);
			cltTransitions.put(opName, xmlLoader.getRootNode(doc));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private static boolean isInsideFolder(String baseDir, String filePath) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// The separator is added so that a sibling folder such as htmlTrans2 fails the prefix
		// test.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	//取公式值
  static boolean getFormulaValue(String formula, Context context)
  {
    // A missing or empty condition counts as true.
    if ( formula == null || formula.length() == 0 )
        return true;

    LexicalAnalyser lexical = new LexicalAnalyser();
    CFormula valueFormula = new CFormula();
    lexical.string2TokenSequence( formula );

    // Formula variables are resolved from the request context.
    ConditionVariableProvider provider = new ConditionVariableProvider(context);
    valueFormula.setVariableController(provider);
    valueFormula.setContent(lexical);

    FormulaValue value = valueFormula.getValue();
    return value.bBooleanValue();
  }
}
