/*
 * Declares the Room operations on tb_radio_groups: a plain insert, batch delete and update matched
 * on the entity key, a lookup of one group by id, and a listing of all groups.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.RadioGroup;

import java.util.List;

@Dao
public interface RadioGroupRepo {

    @Insert
    void insert(RadioGroup group);

    @Delete
    void delete(RadioGroup... group);

    @Update
    void update(RadioGroup... group);

    @Query("SELECT * FROM tb_radio_groups WHERE id = :groupId")
    RadioGroup findOne(int groupId);

    @Query("SELECT * FROM tb_radio_groups")
    List<RadioGroup> getAllGroups();
}
