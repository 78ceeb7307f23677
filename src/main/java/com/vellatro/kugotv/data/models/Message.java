/*
 * A message parsed from XML, with a required id and type and optional text, image, list items and
 * an interactive flag. The type is an integer code, converted to a MessageType by
 * MessageTypeConverter. Both constructors only assign fields, and the setters replace single
 * values.
 */
package com.vellatro.kugotv.data.models;

import com.vellatro.kugotv.data.client.xml.MessageTypeConverter;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * strict = false lets unknown child elements in a message be skipped.
 */
@Root(name = "message", strict = false)
public class Message implements Serializable {

	@Element(name = "id")
	private int id;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "small_text", required = false)
	private String text;

	@Element(name = "big_text", required = false)
	private String bigText;

	@Element(name = "image", required = false)
	private String imageUrl;

	/**
	 * Read from an items element that holds item entries of plain text; stays null when items is
	 * absent.
	 */
	@ElementList(name = "items", entry = "item", type = String.class, required = false)
	private List<String> inboxItems;

	/**
	 * Required; the converter turns the integer code into a MessageType.
	 */
	@Element(name = "type")
	@Convert(MessageTypeConverter.class)
	private MessageType type;

	/**
	 * Optional; when the element is absent the field keeps the Java default of false.
	 */
	@Element(name = "interactive", required = false)
	private boolean interactive;

	public Message() {}

	/**
	 * Stores the list reference as given, so later changes to that list show up in this message.
	 */
	public Message(int id, String title, String text, String bigText, String imageUrl,
	               List<String> inboxItems, MessageType type, boolean interactive) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.bigText = bigText;
		this.imageUrl = imageUrl;
		this.inboxItems = inboxItems;
		this.type = type;
		this.interactive = interactive;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBigText() {
		return bigText;
	}

	public void setBigText(String bigText) {
		this.bigText = bigText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getInboxItems() {
		return inboxItems;
	}

	public void setInboxItems(List<String> inboxItems) {
		this.inboxItems = inboxItems;
	}

	public MessageType getType() {
		return type;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Message {" +
		    "id=" + id +
		    ", title=" + title +
		    ", text=" + text +
		    ", bigText=" + bigText +
		    ", imageUrl=" + imageUrl +
		    ", inboxItems=" + inboxItems +
		    ", type=" + type +
		    ", interactive=" + interactive +
        "}";
	}

	/**
	 * Each constant carries the integer code used in XML, running from 0 for SIMPLE to 5 for
	 * ADVERTISEMENT.
	 */
	public enum MessageType {

		SIMPLE(0),
		INBOX(1),
		BIG_TEXT(2),
		BIG_PICTURE(3),
		CUSTOM_VIEW(4),
		ADVERTISEMENT(5);

		private int type;

		MessageType(int type) {
			this.type = type;
		}

		/**
		 * A linear scan by code; any code outside 0 to 5 returns null instead of throwing.
		 */
		public static MessageType valueOf(int val) {
			for (MessageType value : MessageType.values()) {
				if (value.type == val) {
					return value;
				}
			}

			return null;
		}

		public int toInt() {
			return type;
		}
	}
}
