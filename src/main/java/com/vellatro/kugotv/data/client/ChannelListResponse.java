/*
 * Maps a "response" root with a required "groups" list of "item" entries into a Group.List; with
 * strict set to false, other elements are ignored.
 */
package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.Group;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class ChannelListResponse extends ResponseBase {

	@ElementList(name = "groups", entry = "item", type = Group.class)
	private Group.List groups;

	public Group.List getGroups() {
		return groups;
	}

	public void setGroups(Group.List groups) {
		this.groups = groups;
	}

	@Override
	public String toString() {
		return String.format("ChannelListResponse {groups=%s}", groups);
	}
}
