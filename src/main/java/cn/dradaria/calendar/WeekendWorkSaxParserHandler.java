/*
 * Builds one WeekendWorkDate from a SAX parse. A "year" element sets its year, and each element
 * whose name starts with "date" passes its text to add. The element name and text buffer are
 * shared state: startElement sets them, characters fills them and endElement consumes them. For
 * nested or mixed content, only text after the innermost opening tag counts.
 */
package cn.dradaria.calendar;

import cn.dradaria.calendar.model.WeekendWorkDate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeekendWorkSaxParserHandler extends DefaultHandler {
    private String mTagName;
    private final StringBuilder mText = new StringBuilder();
    private WeekendWorkDate mWeekendWorkDate;

    public WeekendWorkDate getWeekendWorkDate() {
        return mWeekendWorkDate;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (mTagName != null) {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (mTagName != null) {
            String data = mText.toString();
            if ("year".equals(mTagName)) {
                // The text is not trimmed, so whitespace around the number makes parseInt throw.
                mWeekendWorkDate.setYear(Integer.parseInt(data));
            } else if (mTagName.startsWith("date")) {
                mWeekendWorkDate.add(data);
            }
        }
        mTagName = null;
    }

    @Override
    public void startDocument() throws SAXException {
        mWeekendWorkDate = new WeekendWorkDate();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        mTagName = qName;
        // Emptying the buffer here keeps a previous element's text out of this one.
        mText.setLength(0);
    }
}
