package media.sdk.core.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stores XML fragments as strings and parses them back.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    public static Element parseRootElement(DocumentBuilder db, String xml) throws Exception {
        return db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Serialises every node of the list, one after the other, without an XML declaration.
     */
    public static String nodeListToString(NodeList nodes) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        for (int i = 0; i < nodes.getLength(); i++) {
            transformer.transform(new DOMSource(nodes.item(i)), new StreamResult(writer));
        }
        return writer.toString();
    }

    /**
     * Parses a fragment written by nodeListToString; its top-level nodes come back as the list.
     */
    public static NodeList parseNodeList(String fragment) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        return parseRootElement(db, "<fragment>" + fragment + "</fragment>").getChildNodes();
    }
}
