/*
 * Simple XML binding for one package entry. The name and expire elements are required, price may
 * be absent, and unknown elements are ignored because the root is not strict. PackageDateConverter
 * turns the expire text into a Date. The nested List names a concrete list type of packages.
 */
package com.vellatro.kugotv.data.models;

import com.vellatro.kugotv.data.client.xml.PackageDateConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * One subscribed package of the account info document; expire is dd.MM.yyyy.
 */
@Root(name = "package", strict = false)
public class Package implements Serializable {

    @Element(name = "name")
    private String name;

    @Element(name = "price", required = false)
    private String price;

    @Element(name = "expire")
    @Convert(PackageDateConverter.class)
    private Date expire;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Date getExpire() {
        return expire;
    }

    public static final class List extends ArrayList<Package> {}
}
