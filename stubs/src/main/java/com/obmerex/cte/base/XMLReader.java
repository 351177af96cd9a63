// Stand-in for the platform's (CTE) XML reader, not the platform's code.
package com.obmerex.cte.base;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLReader {
    public Document loadXMLFile(String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }

    public Node getRootNode(Document doc) {
        return doc.getDocumentElement();
    }
}
