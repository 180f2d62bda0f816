/*
 * Collects one HolidayDate per SAX parse. startDocument creates it, startElement records the
 * element name and empties the text buffer, characters appends text only while a name is recorded,
 * and endElement converts that text. Call getHolidayDate after parsing; before startDocument it
 * returns null.
 */
package cn.dradaria.calendar;

import cn.dradaria.calendar.model.HolidayDate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HolidaySaxParserHandler extends DefaultHandler{

    private String mTagName;
    private final StringBuilder mText = new StringBuilder();
    private HolidayDate mHolidayDate;
    
    public HolidayDate getHolidayDate() {
        return mHolidayDate;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {       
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
                // parseInt throws NumberFormatException on blank or space-padded text.
                mHolidayDate.setYear(Integer.parseInt(data));
            } else if (mTagName.startsWith("date")) {
                mHolidayDate.add(data);
            }
        }
        // Clearing the name drops the whitespace between tags and turns an enclosing element's end
        // into a no-op.
        mTagName = null;
    }

    @Override
    public void startDocument() throws SAXException {
        mHolidayDate = new HolidayDate();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        mTagName = qName;
        mText.setLength(0);
    }
}
