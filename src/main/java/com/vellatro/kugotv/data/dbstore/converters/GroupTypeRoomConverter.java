package com.vellatro.kugotv.data.dbstore.converters;

import android.arch.persistence.room.TypeConverter;

import com.vellatro.kugotv.data.models.Group;

public final class GroupTypeRoomConverter {

	@TypeConverter
	public static Group.GroupType toGroupType(Integer val) {
		// Unknown codes and a NULL column map to null rather than throwing.
		return val != null ? Group.GroupType.valueOf(val) : null;
	}

	@TypeConverter
	public static Integer toInteger(Group.GroupType groupType) {
		// A null type is stored as a NULL column.
		return groupType != null ? groupType.toInt() : null;
	}
}
