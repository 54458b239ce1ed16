/*
 * Holds an XMPP PubSub event element whose body is kept as raw XML text. toXML wraps that text in
 * an event element carrying the PubSub event namespace, and EventProvider builds an event by
 * joining the XML of each parsed child extension in order. The content is written unescaped, so it
 * must already be well-formed XML. With no children it is an empty string, while an event whose
 * content was never set prints "null" as its body.
 */
package com.lanlatro.ufaconnect.core.basecore;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

/**
 * A PubSub event object as described by XEP-0060.
 */
public class PubSubEvent implements ExtensionElement {

    String content = null;
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The encode argument is not used; the namespace comes from getNamespace, so the start tag
     * matches what the element reports.
     */
    public CharSequence toXML(String encode) {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append("event").append(" xmlns=\"").append(getNamespace()).append("\">");
        builder.append(getContent());
        builder.append("</").append("event").append(">");
        return builder.toString();
    }

    public String getContent() {
        return this.content;
    }

    public String getElementName() {
        return "event";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/pubsub#event";
    }

    /**
     * Builds a PubSubEvent whose content is the XML of the embedded extensions.
     */
    public static class EventProvider extends EmbeddedExtensionProvider<PubSubEvent> {


        /**
         * Joins the XML of all parsed embedded extensions into the event content.
         *
         * @param currentElement   the XML element name
         * @param currentNamespace the namespace of the element
         * @param attributeMap     the XML attributes, keyed by attribute name
         * @param content          the parsed extensions inside the element
         * @return the event holding the joined XML
         */
        @Override
        protected PubSubEvent createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            String values = "";
            // Children are appended in parse order with no separator between them.
            for (int i = 0; i < content.size(); i++) {
                ExtensionElement e = content.get(i);
                values += e.toXML("xmpp.example").toString();
            }
            PubSubEvent event = new PubSubEvent();
            event.setContent(values);
            return event;
        }
    }
}
