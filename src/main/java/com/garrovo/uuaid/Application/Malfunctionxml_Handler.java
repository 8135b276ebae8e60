package com.garrovo.uuaid.Application;

import com.garrovo.uuaid.Model.Malfunction_xml;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a trouble code file (malfunctions/malfunction with code, desc, cause,
 * resolvent): adds to the given list each malfunction whose code equals the wanted one.
 */
public class Malfunctionxml_Handler extends DefaultHandler {
	private List<Malfunction_xml> m_List;
	private String m_Code;
	private Malfunction_xml m_Current;
	/** Text of the current element, which may come in several characters() calls. */
	private StringBuilder m_Text = new StringBuilder();

	public Malfunctionxml_Handler(List<Malfunction_xml> list, String code) {
		m_List = list;
		m_Code = code;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		m_Text.setLength(0);
		if ("malfunction".equals(elementName(localName, qName))) {
			m_Current = new Malfunction_xml();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		m_Text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = elementName(localName, qName);
		String text = m_Text.toString().trim();
		if ("code".equals(name)) {
			m_Current.setCode(text);
		} else if ("desc".equals(name)) {
			m_Current.setDesc(text);
		} else if ("cause".equals(name)) {
			m_Current.setCause(text);
		} else if ("resolvent".equals(name)) {
			m_Current.setResolvent(text);
		} else if ("malfunction".equals(name)) {
			if (m_Code.equals(m_Current.getCode())) {
				m_List.add(m_Current);
			}
		}
		m_Text.setLength(0);
	}

	/** Parsers without namespace processing give the name only as qName. */
	private static String elementName(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
