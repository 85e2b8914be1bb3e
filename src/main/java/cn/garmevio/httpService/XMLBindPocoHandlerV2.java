/*
 * Collects, during a SAX parse, the text of the poco-id, password, nickname and jane_id elements
 * into private fields, joining character chunks that arrive in pieces.
 */
package cn.garmevio.httpService;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandlerV2 extends DefaultHandler
{
    private String currentElement;
    private boolean newElement;

    private String pocoId;
    private String password;
    private String nickname;
    private String janeId;

    @Override public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, attributes);
        // Matching uses localName, which SAX fills only when the parser is namespace-aware.
        currentElement = localName;
        // Marks the next characters call as the first chunk of this element, so that chunk
        // replaces any earlier value.
        newElement = true;
    }

    @Override public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        // Clearing the element means that text after a closing tag, such as whitespace between
        // siblings, is ignored.
        currentElement = null;
    }

    @Override public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        String s = new String(ch, start, length);
        if ("poco-id".equals(currentElement))
        {
            // SAX may split one text node over several calls, and later chunks are appended:
            // chunks 12 and 34 give 1234. A repeated element starts over, so its last occurrence
            // wins.
            pocoId = newElement ? s : pocoId + s;
        }
        else if ("password".equals(currentElement))
        {
            password = newElement ? s : password + s;
        }
        else if ("nickname".equals(currentElement))
        {
            nickname = newElement ? s : nickname + s;
        }
        else if ("jane_id".equals(currentElement))
        {
            janeId = newElement ? s : janeId + s;
        }
        newElement = false;
    }

}
