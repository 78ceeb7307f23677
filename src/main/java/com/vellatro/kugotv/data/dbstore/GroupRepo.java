/*
 * Room DAO for Group rows in tb_groups: inserts one group, updates or deletes any number at once,
 * and reads every row.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.Group;

import java.util.List;

/**
 * Data access for the tb_groups table.
 */
@Dao
public interface GroupRepo {

    @Insert
    void insert(Group group);

    /**
     * Room matches each group to its row by primary key.
     */
    @Update
    void update(Group... groups);

    @Delete
    void delete(Group... groups);

    @Query("SELECT * FROM tb_groups")
    List<Group> getAllGroups();
}
