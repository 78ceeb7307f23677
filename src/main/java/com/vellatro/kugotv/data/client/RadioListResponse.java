/*
 * Maps a required "groups" list of "item" entries into a RadioGroup.List. It has no @Root(strict =
 * false), unlike ChannelListResponse.
 */
package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.RadioGroup;

import org.simpleframework.xml.ElementList;

public class RadioListResponse extends ResponseBase {

	@ElementList(name = "groups", entry = "item", type = RadioGroup.class)
	private RadioGroup.List groups;

	public RadioGroup.List getGroups() {
		return groups;
	}

	public void setGroups(RadioGroup.List groups) {
		this.groups = groups;
	}

	@Override
	public String toString() {
		return String.format("RadioListResponse {groups=%s}", groups);
	}
}
