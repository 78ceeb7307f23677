/*
 * Declares the Room operations on tb_vod_groups: a plain insert, batch delete and update matched
 * on the entity key, a lookup of one group by name, and a listing of all groups.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.vod.VodGroup;

import java.util.List;

@Dao
public interface VodGroupRepo {
    @Insert
    void insert(VodGroup group);

    @Delete
    void delete(VodGroup... groups);

    @Update
    void update(VodGroup... groups);


    @Query("SELECT * FROM tb_vod_groups WHERE name = :name")
    VodGroup findOne(String name);


    @Query("SELECT * FROM tb_vod_groups")
    List<VodGroup> getAllGroups();
}
