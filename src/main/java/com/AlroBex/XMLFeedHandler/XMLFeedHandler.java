package com.AlroBex.XMLFeedHandler;

import android.util.Log;

import java.lang.reflect.Array;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//handle the data got from an XML feed
public class XMLFeedHandler extends DefaultHandler {
	/**
	 * bStore becomes true at the first key tag and stays true until the closing begin_tag.
	 */
	StringBuilder sb = null; //text of the current tag
	boolean bStore = false; 

	int howMany = 0;
	int row_limit = 20;
	int column_limit = 20;
	String key[] = new String[10];
	int key_limit, data_limit;
	String[][] xml_result;
	String begin_tag;
	
	/**
	 * Result grid is dataSize rows by key_size columns; column i holds the text of key[i].
	 * key_size must be at least akey.length; entries past the first dataSize are left out.
	 */
	public XMLFeedHandler(String[] akey, String a_begin_tag, int key_size, int dataSize){
		data_limit = dataSize;
		key_limit = key_size;
		xml_result = (String[][]) Array.newInstance(String.class, new int[]{dataSize, key_size});
		key = new String[key_size];
		key = akey;
		begin_tag = a_begin_tag;			
	}
	
	public int getResultsNumber(){
		return howMany;
	}
	
	//return string array, trimmed to the number of parsed entries
	public String[][] getResults(){
		String[][] updated_xml_result;
		// A full grid is returned as is; otherwise the first howMany rows are copied, e.g.
		// dataSize 20 with 3 entries gives 3 rows.
		if(data_limit == howMany){
		 return xml_result;
		}else{
			updated_xml_result = (String[][]) Array.newInstance(String.class, new int[]{howMany, key_limit});
			for(int x = 0; x < howMany; x++ ){
				for(int y = 0; y < xml_result[x].length; y++){
					updated_xml_result[x][y] = xml_result[x][y];
				}
			}
			return updated_xml_result;
		}
	}
	
	//when start parsing the data
	@Override
	public void startDocument() throws SAXException {

	}

	//when end parsing the data
	@Override
	public void endDocument() throws SAXException {

	}

	// when start a tag
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			try {
				for(int i = 0; i < key.length; i++){
					if (localName.equals(key[i])) {
						sb = new StringBuilder("");
						bStore = true;
					}
				}
			} catch (Exception e) {
				Log.d("error in startElement",e.getStackTrace().toString());
			}
			
	}

	//when end a tag
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(bStore == true){		
			for(int i = 0; i < key.length; i++){
				if (localName.equals(key[i])) {
						// The early return means a tag matching both a key and begin_tag never
						// ends the entry.
						if (howMany < data_limit) {
							xml_result[howMany][i] = sb.toString();
						}
						sb = new StringBuilder("");
					return;
				}
			}
		}
		
		// The closing entry tag moves writing to the next row, while the grid has one.
		if (localName.equals(begin_tag)) {
			if (howMany < data_limit) {
				howMany++;
			}
			bStore = false;
		}			 				
	}

	//save the data to sb
	@Override
	public void characters(char[] ch, int start, int length){
		// SAX may deliver one text node in several chunks, so they are appended.
		if (bStore == true) {
			String theString = new String(ch, start, length);
			sb.append(theString);
		}
	}
}
