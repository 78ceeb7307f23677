/*
 * Jackson-mapped JSON holding a channel's programme list, the channel identifier and a synced
 * value.
 */
package com.vellatro.kugotv.data.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.vellatro.kugotv.data.models.EpgProgramme;

public class EpgResponse extends ResponseBase {
	private static EpgProgramme.List EMPTY_LIST = new EpgProgramme.List();

	@JsonProperty("synced")
	private long synced;

	@JsonProperty("channel")
	private String channel;

	@JsonProperty("programme")
	private EpgProgramme.List programme;

	public long getSynced() {
		return synced;
	}

	public void setSynced(long synced) {
		this.synced = synced;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public EpgProgramme.List getProgramme() {
		return programme;
	}

	public void setProgramme(EpgProgramme.List programme) {
		this.programme = programme;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("synced", synced)
			.add("channel", channel)
			.add("programme", programme)
			.toString();
	}
}
